package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * The app's settings from api/config; a blank or missing announcement shows no banner.
 */
@Serializable
data class AppConfig(
    val announcement: String? = null,
)
