/*
 * Declares no properties, so every instance is interchangeable.
 */
package com.syvavel.cgzq.event

class RefreshUserEvent
