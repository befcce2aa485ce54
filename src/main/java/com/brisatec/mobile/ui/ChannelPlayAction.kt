package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/**
 * Binds one channel so the click passes that channel's id and name to onPlayChannel.
 * Preserves the identity of the lambda passed as `onClick` to `Tile()`.
 */
internal class ChannelPlayAction(
  private val onPlayChannel: (Int, String) -> Unit,
  private val channel: Channel,
) : () -> Unit {
  override fun invoke() {
    // Uses the channel captured at construction, not any later list state.
    onPlayChannel(channel.id, channel.name)
  }
}
