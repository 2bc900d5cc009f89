/*
 * No fields: an instance records nothing but its type.
 */
package com.syvavel.cgzq.event

class PullDoneEvent
