package com.brisatec.mobile.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisatec.mobile.data.Channel

/** Preserves the identity of the lambda passed as `itemContent` to `LazyListScope.items()`. */
public class ChannelItemContent(
  private val items: List<Channel>,
  private val onPlayChannel: (Int, String) -> Unit,
  private val onFavChannel: (Int) -> Unit,
) {
  @Composable
  public operator fun invoke(
    item: LazyItemScope,
    index: Int,
  ) {
    val channel = items[index]
    // Falls back to logo_url when poster_url is null. These are wide, 160 dp tiles versus 120 dp
    // for recents, and no progress or icon is passed.
    Tile(
      title = channel.name,
      imageUrl = channel.poster_url ?: channel.logo_url,
      wide = true,
      onClick = ChannelPlayAction(onPlayChannel, channel),
      modifier = Modifier.width(160.dp),
      onFav = ChannelFavAction(onFavChannel, channel),
    )
  }
}
