/*
 * Holds a serializable stream URL; expiresAt defaults to null when omitted.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class StreamResponse(
    val url: String,
    val expiresAt: Long? = null
)
