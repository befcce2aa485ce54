/*
 * Serializable event record; description and channel may be absent, and a missing duration
 * defaults to 120.
 */
package com.brisatec.mobile.data

import kotlinx.serialization.Serializable

@Serializable
data class EventItem(
    val id: Int,
    val title: String,
    val description: String? = null,
    val channel_id: Int? = null,
    val start_ts: Long,
    val duration_min: Int = 120
)
