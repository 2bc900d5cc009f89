/*
 * Carries one non-null code string, read-only after construction.
 */
package com.syvavel.cgzq.event

class WechatLoginEvent(val code: String)
