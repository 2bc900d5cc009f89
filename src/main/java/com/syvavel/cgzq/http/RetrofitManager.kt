/*
 * Holds one Retrofit instance, built on first use against Config.NETWORK.BASE_URL, whose services
 * return String bodies through RxJava2 call adapters.
 */
package com.syvavel.cgzq.http

import com.syvavel.cgzq.config.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitManager {
    val instance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Config.NETWORK.BASE_URL)
            .addConverterFactory(RetrofitJsonConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
