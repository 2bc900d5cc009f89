/*
 * Retrofit declarations for the match, result and room endpoints. Form POSTs send their fields in
 * the body and GETs send them in the query. Each reply arrives as a raw String Observable, which
 * makes no request until it is subscribed.
 */
package com.syvavel.cgzq.http.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BattleService {
    /**
     * type 0 is the casual battle, 1 the ranked one.
     */
    @POST("battle/match")
    @FormUrlEncoded
    fun matchUser(@Field("user_id") userId: String, @Field("type") type: Int): Observable<String>

    /**
     * result 1 is a win.
     */
    @POST("battle/result")
    @FormUrlEncoded
    fun postResult(@Field("user_id") userId: String,
                   @Field("other_user_id") otherUserId: String,
                   @Field("type") type: Int,
                   @Field("result") result: Int): Observable<String>

    /**
     * Sends only user_id; the reply string is returned unparsed.
     */
    @POST("room/create")
    @FormUrlEncoded
    fun createRoom(@Field("user_id") userId: String): Observable<String>

    @POST("room/join")
    @FormUrlEncoded
    fun joinRoom(@Field("user_id") userId: String, @Field("token") token: String): Observable<String>

    @GET("room/state")
    fun syncState(@Query("token") token: String): Observable<String>
}
