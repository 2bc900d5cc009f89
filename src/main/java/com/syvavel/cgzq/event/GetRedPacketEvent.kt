/*
 * Carries one int reward, fixed when the instance is constructed.
 */
package com.syvavel.cgzq.event

class GetRedPacketEvent(val reward: Int)
