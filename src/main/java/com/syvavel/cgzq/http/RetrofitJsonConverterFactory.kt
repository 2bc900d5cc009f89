package com.syvavel.cgzq.http

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands the reply body on as a String: the callers parse the JSON themselves with fastjson.
 */
class RetrofitJsonConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }
}
