/*
 * Holds an optional Question; the no-argument form leaves it null.
 */
package com.syvavel.cgzq.event

import com.syvavel.cgzq.model.Question

class PpsRandQuestionEvent(val question: Question? = null)
