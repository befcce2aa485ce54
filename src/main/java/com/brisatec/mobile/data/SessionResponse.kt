package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * A started session; the token goes with every later call.
 */
@Serializable
data class SessionResponse(
    val token: String,
)
