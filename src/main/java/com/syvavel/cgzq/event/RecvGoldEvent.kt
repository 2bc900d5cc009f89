/*
 * Carries a single int gold value, read-only after construction.
 */
package com.syvavel.cgzq.event

class RecvGoldEvent(val gold: Int)
