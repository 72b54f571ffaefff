/*
 * Creates Retrofit service implementations backed by an OkHttp client that sets an Accept header
 * on every request, and a default Content-Type when the body is absent or has no content type,
 * with fixed connect and read timeouts; responses are parsed with Gson, and calls can return
 * RxJava 2 types.
 */
package com.norvazo.obvavik.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services. The system property obvavik.baseurl, when set, replaces BASEURL.
 */
object RetrofitApiClient {

    /**
     * Builds a fresh client and Retrofit instance on every call, so the base-URL property is read
     * anew for each service created.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        val httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val original = chain.request()
                val builder = original.newBuilder().header("Accept", ACCEPT_TYPE)
                // A multipart or other typed body keeps its own Content-Type.
                if (original.body()?.contentType() == null) {
                    builder.header("Content-Type", CONTENT_TYPE)
                }
                chain.proceed(builder.build())
            }
            .connectTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("obvavik.baseurl") ?: BASEURL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
        return retrofit.create(serviceClass)
    }
}
