/*
 * Retrofit declarations for the user bind, info, gold, red-packet and ranking endpoints; each
 * returns the reply body as an Observable<String>.
 */
package com.syvavel.cgzq.http.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {
    @POST("user/bind")
    @FormUrlEncoded
    fun bind(@Field("type") type: String,
             @Field("code") code: String,
             @Field("market") market: String,
             @Field("user_id") userId: String): Observable<String>

    /**
     * userId may be null; Retrofit then leaves user_id out of the query.
     */
    @GET("user/info")
    fun requestUserInfo(@Query("user_id") userId: String?): Observable<String>

    @POST("user/recvGold")
    @FormUrlEncoded
    fun recvGold(@Field("user_id") userId: String): Observable<String>

    /**
     * Uses the same path as getRedPacket; only the HTTP method differs.
     */
    @GET("user/redPacket")
    fun checkRedPacket(@Query("user_id") userId: String): Observable<String>

    @POST("user/redPacket")
    @FormUrlEncoded
    fun getRedPacket(@Field("user_id") userId: String): Observable<String>

    @GET("user/ranking")
    fun ranking(@Query("user_id") userId: String?): Observable<String>
}
