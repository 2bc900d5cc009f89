/*
 * Carries one nullable message string, set when the object is built.
 */
package com.syvavel.cgzq.event

class PpsToastEvent(val msg: String?)
