/*
 * Mutable holder that pairs a name with an integer age.
 */
package com.syvavel.cgzq

class User(var name :String,var age: Int) {
}
