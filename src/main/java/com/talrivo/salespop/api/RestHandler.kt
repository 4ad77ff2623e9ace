/*
 * Builds two Retrofit instances at construction: one for the main content base URL and one for the
 * e-book form base URL. Each has its own OkHttp client and a Moshi JSON converter. Subclasses
 * create their API interfaces from these instances.
 */
package com.talrivo.salespop.api

import com.talrivo.salespop.config.AppConf
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

abstract class RestHandler {

    var salesPopRetrofit: Retrofit

    var ebookFormRetrofit: Retrofit

    init {
        // BASIC logs only request and response lines, not headers or bodies.
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Reads and writes may take up to 180 seconds, while connecting is limited to 30.
        val httpClient = OkHttpClient.Builder()
                .addInterceptor(logging).readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS).build()

        salesPopRetrofit = Retrofit.Builder().baseUrl(AppConf.BASE_URL).client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create()).build()

        // A separate client with identical timeouts that shares the same logging interceptor
        // instance.
        val ebookHttpClient = OkHttpClient.Builder()
                .addInterceptor(logging).readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS).build()

        ebookFormRetrofit = Retrofit.Builder().baseUrl(AppConf.EBOOK_FORM_URL).client(ebookHttpClient)
                .addConverterFactory(MoshiConverterFactory.create()).build()
    }
}
