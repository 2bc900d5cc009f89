/*
 * Empty class: an instance carries no data beyond its type.
 */
package com.syvavel.cgzq.event

class LoginEvent
