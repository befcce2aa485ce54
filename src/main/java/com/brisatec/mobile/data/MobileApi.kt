/*
 * Declares the server endpoints as Retrofit suspend calls with paths relative to the base URL.
 * Calls returning Response let the caller read the HTTP status without an exception, while the
 * others return the decoded body and throw on a non-2xx status.
 */
package com.brisatec.mobile.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MobileApi {
    @GET("api/config") suspend fun config(): AppConfig
    @POST("api/auth/request") suspend fun requestPin(@Body body: ResendRequest): Response<Unit>
    @POST("api/session/start") suspend fun start(@Body body: StartRequest): Response<SessionResponse>
    @POST("api/session/end") suspend fun end(): Response<Unit>
    @GET("api/session/ping") suspend fun ping(): Response<Unit>
    @GET("api/home") suspend fun home(): HomeResponse
    @GET("api/catalog") suspend fun catalog(): CatalogResponse
    @GET("api/events") suspend fun events(): List<EventItem>
    /**
     * Both values are sent as query parameters, and app is mobile unless the caller passes another
     * value.
     */
    @GET("api/update") suspend fun update(@Query("versionCode") versionCode: Int, @Query("app") app: String = "mobile"): UpdateInfo
    /**
     * The id fills the {id} path segment.
     */
    @GET("api/channels/{id}/stream") suspend fun channelStream(@Path("id") id: Int): StreamResponse
    @GET("api/videos/{id}/stream") suspend fun videoStream(@Path("id") id: Int): StreamResponse
    @GET("api/titles/{id}") suspend fun title(@Path("id") id: Int): TitleDetail
    @GET("api/episodes/{id}/stream") suspend fun episodeStream(@Path("id") id: Int): StreamResponse
    @GET("api/sources/{id}/stream") suspend fun sourceStream(@Path("id") id: Int): StreamResponse
}
