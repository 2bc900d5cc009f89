/*
 * Holds one Boolean, bshow, fixed at construction.
 */
package com.syvavel.cgzq.event

class ShowRedPacketEvent(val bshow: Boolean)
