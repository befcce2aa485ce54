/*
 * Serializable record that requires deviceId and platform, while deviceName, contact and pin
 * default to null when omitted.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class StartRequest(
    val deviceId: String,
    val platform: String,
    val deviceName: String? = null,
    val contact: String? = null,
    val pin: String? = null,
)
