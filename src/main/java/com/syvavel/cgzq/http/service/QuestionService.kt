package com.syvavel.cgzq.http.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface QuestionService {
    /**
     * ask is 1 for a right answer, 0 for a wrong one.
     */
    @POST("question/answer")
    @FormUrlEncoded
    fun answer(@Field("user_id") userId: String, @Field("ask") ask: Int): Observable<String>
}
