/*
 * Declares one GET of analyse/statics for a user id, returning the raw reply string.
 */
package com.syvavel.cgzq.http.service

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AnalyseService {
    @GET("analyse/statics")
    fun selectStatics(@Query("user_id") userId: String): Observable<String>
}
