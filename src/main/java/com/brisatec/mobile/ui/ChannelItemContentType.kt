package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/** Preserves the identity of the lambda passed as `contentType` to `LazyListScope.items()`. */
public class ChannelItemContentType(
  private val contentType: (Channel) -> Any?,
  private val items: List<Channel>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // Called with the same indexes as the key; out-of-range indexes throw.
    return contentType(items[index])
  }
}
