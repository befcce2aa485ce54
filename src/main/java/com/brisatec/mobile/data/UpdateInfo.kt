package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

/**
 * api/update's answer; url is the update file's address. error is set by the app when a download fails.
 */
@Serializable
data class UpdateInfo(
    val updateAvailable: Boolean = false,
    val versionName: String? = null,
    val changelog: String? = null,
    val url: String? = null,
    val error: String? = null,
)
