package com.brisatec.mobile.data

import android.content.Context
import java.util.UUID

/** The session's token and the remembered sign-in, kept across restarts. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(v) = prefs.edit().putString("token", v).apply()
    var contact: String?
        get() = prefs.getString("contact", null)
        set(v) = prefs.edit().putString("contact", v).apply()
    var pin: String?
        get() = prefs.getString("pin", null)
        set(v) = prefs.edit().putString("pin", v).apply()

    /** Made on first use, then always the same. */
    val deviceId: String
        get() = prefs.getString("deviceId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("deviceId", it).apply() }
}
