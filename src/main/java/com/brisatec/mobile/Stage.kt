package com.brisatec.mobile

/** Where the app stands: Root shows one screen for each. */
sealed class Stage {
    data object Loading : Stage()

    /** The sign-in screen. message is a problem unless problem is false (the "We've sent your PIN" line). */
    data class NeedPin(val message: String? = null, val problem: Boolean = true, val error: String? = null) : Stage()
    data object Ready : Stage()
    data object Displaced : Stage()
    data class InUse(val platform: String) : Stage()
    data class Failed(val message: String) : Stage()
}
