/*
 * Declares a Retrofit interface with three POST calls on the account API. Each call returns an
 * RxJava Observable, so the request is made only when the Observable is subscribed. Two calls send
 * form-encoded fields, and upload sends one multipart part plus extra query parameters.
 */
package com.privetra.microtalk.http.service

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface AccountService {


    @POST("account/getStepReward")
    @FormUrlEncoded
    fun getStepReward(@Field("userId") userId:String,@Field("addition") addition:Int,@Field("abc") abc:String):Observable<String>


    /**
     * Retrofit leaves out fields whose value is null, so tips and back_wall may be missing from
     * the form body.
     */
    @POST("account/login")
    @FormUrlEncoded
    fun login(@Field("user_id") user_id: String,
              @Field("user_name") user_name: String,
              @Field("sex") sex: Int,
              @Field("head_img") head_img: String,
              @Field("locale") locale: String,
              @Field("tips")tips: String?,
              @Field("back_wall")back_wall: String?,
              @Field("show_id") showId: String,
              @Field("app_id")app_id:Int):Observable<String>


    @POST("account/sign")
    @Multipart
    fun upload(@QueryMap map: MutableMap<String, String>,@Part params : MultipartBody.Part):Observable<ResponseBody?>

}
