/*
 * A class with no fields or methods beyond its constructor.
 */
package com.syvavel.cgzq.event

class MusicLoadedEvent
