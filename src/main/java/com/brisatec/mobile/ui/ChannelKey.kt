package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/** Preserves the identity of the lambda passed as `key` to `LazyListScope.items()`. */
internal object ChannelKey : (Channel) -> Any {
  override fun invoke(channel: Channel): Any {
    // Channel id is the item key; duplicate ids in one list make the lazy list throw.
    return channel.id
  }
}
