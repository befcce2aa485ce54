package com.brisatec.mobile.data

import com.brisatec.mobile.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The API: BuildConfig.API_BASE, unless the system property api.base names another address. */
object ApiClient {
    val base: String = System.getProperty("api.base") ?: BuildConfig.API_BASE

    /** While set, every call that carries no Authorization of its own carries this one. */
    @Volatile var token: String? = null

    val json = Json { ignoreUnknownKeys = true }

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val t = token
        val req = chain.request()
        chain.proceed(if (t == null || req.header("Authorization") != null) req
            else req.newBuilder().header("Authorization", "Bearer $t").build())
    }.build()

    val api: MobileApi = Retrofit.Builder().baseUrl(base).client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build().create(MobileApi::class.java)
}
