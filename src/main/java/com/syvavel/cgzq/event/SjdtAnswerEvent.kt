/*
 * Carries three read-only ints: status, result and reward.
 */
package com.syvavel.cgzq.event

class SjdtAnswerEvent(val status: Int, val result: Int, val reward: Int)
