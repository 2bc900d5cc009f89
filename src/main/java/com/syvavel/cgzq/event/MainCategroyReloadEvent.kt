/*
 * Holds no fields; only the type of an instance tells anything.
 */
package com.syvavel.cgzq.event

class MainCategroyReloadEvent
