/*
 * Renders a title's detail page in Compose from a TitleDetail that may still be null: a header
 * with back and favourite actions, then either a loading text or a scrolling body. The body picks
 * its playback section by kind. A kind of "movie" gets one button per source, and any other kind
 * gets a season chip row plus the episodes of the selected season. Navigation, favouriting and
 * playback all leave through the callbacks, and the only state held here is the remembered season
 * index.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brisatec.mobile.data.TitleDetail

/** A title's detail page — description, info, poster, actions. */
@Composable
fun DetailScreen(
    detail: TitleDetail?,
    isFav: Boolean,
    onFav: () -> Unit,
    onBack: () -> Unit,
    onPlaySource: (id: Int, name: String, poster: String?) -> Unit,
    onPlayEpisode: (id: Int, name: String, poster: String?) -> Unit
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Bg)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // header
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← Back", color = Teal) }
            // The weighted empty Box takes all free width, which pushes the favourite button to
            // the right edge.
            Box(Modifier.weight(1f))
            // The favourite button appears only once detail is loaded. Its label follows isFav, so
            // it changes only when the caller passes a new value after onFav.
            if (detail != null) {
                TextButton(onClick = onFav) {
                    Text(if (isFav) "★ Favourite" else "☆ Add to favourites", color = Gold, fontSize = 15.sp)
                }
            }
        }
        if (detail == null) {
            Text("Loading…", color = Muted, modifier = Modifier.padding(16.dp))
            // Leaves the outer Column lambda early, so the header stays on screen while the body
            // below is skipped until detail arrives.
            return@Column
        }
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // A null or blank poster URL draws no image, and the text column then starts at
                // the left edge.
                detail.poster_url?.takeIf { it.isNotBlank() }?.let { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = detail.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .width(110.dp)
                            .height(160.dp)
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(detail.title, color = Ink, style = MaterialTheme.typography.titleLarge)
                    // The year is the first four characters of release_date, e.g. "2021-05-03"
                    // becomes "2021". It is joined with runtime, quality and languages, and null
                    // or blank parts are dropped, giving for example "2021 · HD".
                    val meta = listOfNotNull(
                        detail.release_date?.take(4), detail.runtime, detail.quality, detail.languages
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    // When every part is missing or blank, meta is empty and no line is drawn.
                    if (meta.isNotBlank()) Text(meta, color = Muted, fontSize = 13.sp)
                    detail.director?.takeIf { it.isNotBlank() }?.let {
                        Text("Director: $it", color = Muted, fontSize = 13.sp)
                    }
                }
            }
            detail.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Ink, fontSize = 14.sp)
            }

            if (detail.kind == "movie") {
                // forEachIndexed draws nothing for an empty list, so this message is the only
                // content in that case.
                if (detail.sources.isEmpty()) {
                    Text("No video is available for this title yet.", color = Muted)
                }
                detail.sources.forEachIndexed { i, src ->
                    val label = src.label?.takeIf { it.isNotBlank() } ?: "Watch"
                    Button(
                        onClick = { onPlaySource(src.id, detail.title, detail.poster_url) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // A single unlabelled source reads "Watch". When there are several
                        // sources, unlabelled ones are numbered by their position in the whole
                        // list, so an unlabelled third source reads "Watch (option 3)".
                        Text(
                            if (detail.sources.size > 1) {
                                if (src.label.isNullOrBlank()) "Watch (option ${i + 1})" else label
                            } else {
                                label
                            }
                        )
                    }
                }
            } else {
                // Holds the selected season index across recompositions, starting at the first
                // season.
                var season by remember { mutableStateOf(0) }
                if (detail.seasons.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(detail.seasons.size) { i ->
                            val s = detail.seasons[i]
                            // A null season name falls back to a 1-based label such as "Season 2".
                            val label = s.name ?: "Season ${i + 1}"
                            Chip(label, selected = i == season, onClick = { season = i })
                        }
                    }
                    // coerceIn clamps the stored index to the current list, so an index of 3 with
                    // two seasons shows index 1 instead of throwing. The list is non-empty here,
                    // so lastIndex is at least 0.
                    val s = detail.seasons[season.coerceIn(0, detail.seasons.lastIndex)]
                    s.episodes.forEachIndexed { i, ep ->
                        val epName = ep.name?.takeIf { it.isNotBlank() } ?: "Episode ${i + 1}"
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(Panel)
                                .padding(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the name the remaining width, which keeps the Play
                            // button at the row's end.
                            Text(epName, color = Ink, modifier = Modifier.weight(1f).padding(start = 8.dp))
                            // The caller receives the title joined with the episode name, e.g.
                            // "Show – Episode 2", along with the title's poster.
                            TextButton(onClick = {
                                onPlayEpisode(ep.id, "${detail.title} – $epName", detail.poster_url)
                            }) { Text("▶ Play") }
                        }
                    }
                } else {
                    Text("No episodes are available yet.", color = Muted)
                }
            }
            // An empty 24dp row leaves space after the last item, so the scrolled end isn't flush
            // with the bottom.
            Row(Modifier.height(24.dp)) {}
        }
    }
}
