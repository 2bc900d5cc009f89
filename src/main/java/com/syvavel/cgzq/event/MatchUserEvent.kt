/*
 * Wraps one User, which may be null, fixed at construction.
 */
package com.syvavel.cgzq.event

import com.syvavel.cgzq.model.User

class MatchUserEvent(val user: User?)
