/*
 * Holds one message string, fixed at construction and read-only after it.
 */
package com.privetra.microtalk.eventbus

class ToastEvent(val message: String)
