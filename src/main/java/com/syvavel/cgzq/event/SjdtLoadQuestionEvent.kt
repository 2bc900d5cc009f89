/*
 * Holds one read-only int index, given at construction.
 */
package com.syvavel.cgzq.event

class SjdtLoadQuestionEvent(val index: Int)
