/*
 * Declares one GET to checkConfig, with app id, version code and market as query parameters.
 */
package com.syvavel.cgzq.http.service

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface CheckService {
    @GET("checkConfig")
    fun checkConfig(@Query("app_id") appId: String,
                    @Query("version_code") versionCode: Int,
                    @Query("market") market: String): Observable<String>
}
