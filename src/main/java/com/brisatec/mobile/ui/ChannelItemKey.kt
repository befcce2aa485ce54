package com.brisatec.mobile.ui

import com.brisatec.mobile.data.Channel

/** Preserves the identity of the lambda passed as `key` to `LazyListScope.items()`. */
public class ChannelItemKey(
  private val key: (Channel) -> Any,
  private val items: List<Channel>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    // Index must lie within items, the same list that sets count.
    return key(items[index])
  }
}
