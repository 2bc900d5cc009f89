/*
 * Carries one non-null message string in msg, set at construction.
 */
package com.syvavel.cgzq.event

class MainCategoryToastEvent(val msg: String)
