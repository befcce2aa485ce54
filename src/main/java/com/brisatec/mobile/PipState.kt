package com.brisatec.mobile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Picture-in-picture: the player sets canPip while it is open; MainActivity keeps inPip. */
object PipState {
    @Volatile var canPip = false

    /** A Compose state, so the player recomposes when the activity enters or leaves PiP. */
    var inPip by mutableStateOf(false)
}
