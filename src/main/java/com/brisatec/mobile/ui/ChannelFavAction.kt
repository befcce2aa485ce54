package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/** Preserves the identity of the lambda passed as `onFav` to `Tile()`. */
internal class ChannelFavAction(
  private val onFavChannel: (Int) -> Unit,
  private val channel: Channel,
) : () -> Unit {
  override fun invoke() {
    // The star sends only the id, while play also sends the name.
    onFavChannel(channel.id)
  }
}
