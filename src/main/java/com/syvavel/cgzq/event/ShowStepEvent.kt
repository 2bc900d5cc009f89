/*
 * An empty class with no properties or behaviour of its own.
 */
package com.syvavel.cgzq.event

class ShowStepEvent
