package com.brisatec.mobile.data

import android.content.Context
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Favourites, reminders and Continue watching, kept across restarts. */
class LocalStore(context: Context) {
    private val prefs = context.getSharedPreferences("local", Context.MODE_PRIVATE)

    var favChannels: Set<Int>
        get() = ids("favChannels")
        set(v) = putIds("favChannels", v)
    var favTitles: Set<Int>
        get() = ids("favTitles")
        set(v) = putIds("favTitles", v)
    var reminded: Set<Int>
        get() = ids("reminded")
        set(v) = putIds("reminded", v)
    var recents: List<Recent>
        get() = prefs.getString("recents", null)
            ?.let { runCatching { Json.decodeFromString<List<Recent>>(it) }.getOrNull() } ?: emptyList()
        set(v) = prefs.edit().putString("recents", Json.encodeToString(v)).apply()

    private fun ids(key: String) =
        prefs.getStringSet(key, null).orEmpty().mapNotNull { it.toIntOrNull() }.toSet()

    private fun putIds(key: String, v: Set<Int>) =
        prefs.edit().putStringSet(key, v.map { it.toString() }.toSet()).apply()
}
