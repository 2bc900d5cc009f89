/*
 * Carries an isEmpty flag and an int status, both read-only.
 */
package com.syvavel.cgzq.event

class StaticsFirstLoadEvent(val isEmpty: Boolean, val status: Int)
