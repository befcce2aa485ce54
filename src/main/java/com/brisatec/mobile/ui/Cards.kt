package com.brisatec.mobile.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisatec.mobile.data.CatalogTitle
import com.brisatec.mobile.data.Channel

/** A channel's wide tile, poster or else logo: a tap plays it, the star toggles the favourite. */
@Composable
fun ChannelCard(channel: Channel, fav: Boolean, onPlay: (Int, String) -> Unit, onFav: (Int) -> Unit) =
    Tile(channel.name, channel.poster_url ?: channel.logo_url, true, ChannelPlayAction(onPlay, channel),
        Modifier.width(160.dp), fav = fav, onFav = ChannelFavAction(onFav, channel))

/** A title's poster tile: a tap opens it. */
@Composable
fun TitleCard(title: CatalogTitle, onOpen: (Int) -> Unit) =
    Tile(title.title, title.poster_url, false, { onOpen(title.id) }, Modifier.width(110.dp))
