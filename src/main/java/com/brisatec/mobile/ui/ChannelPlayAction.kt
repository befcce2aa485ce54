package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/**
 * Binds one channel so the click passes that channel's id and name to onPlayChannel.
 */
private class ChannelPlayAction(
    private val onPlayChannel: (Int, String) -> Unit,
    private val ch: Channel,
) : () -> Unit {
    override fun invoke() {
        onPlayChannel(ch.id, ch.name)
    }
}
