/*
 * Draws the signed-in browse screen: a header with a sign-out menu, an optional update banner and
 * announcement, four tab chips, and below them either the home feed or a filtered grid of live
 * channels or catalog titles. All data arrives as parameters, and every user action goes back out
 * through the callbacks, so the screen holds only the selected tab, the query, the language and
 * genre filters, and the menu state. The home feed is built by HomeTab from the same lists. The
 * Movies and Series tabs filter the catalog in memory on each recomposition and show a loading
 * text until it arrives.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisatec.mobile.R
import com.brisatec.mobile.data.AppConfig
import com.brisatec.mobile.data.CatalogResponse
import com.brisatec.mobile.data.CatalogTitle
import com.brisatec.mobile.data.EventItem
import com.brisatec.mobile.data.HomeResponse
import com.brisatec.mobile.data.Recent
import com.brisatec.mobile.data.UpdateInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.lazy.grid.items as gridItems

@Composable
fun BrowseScreen(
    home: HomeResponse, catalog: CatalogResponse?, config: AppConfig, update: UpdateInfo?,
    updateProgress: Int?, favChannels: Set<Int>, favTitles: Set<Int>, recents: List<Recent>,
    events: List<EventItem>, reminded: Set<Int>, onNeedCatalog: () -> Unit,
    onPlayChannel: (Int, String) -> Unit, onOpenTitle: (Int) -> Unit,
    onFavChannel: (Int) -> Unit, onResume: (Recent) -> Unit,
    onRemoveRecent: (String) -> Unit, onRemind: (EventItem) -> Unit,
    onUpdate: () -> Unit, onSignOut: () -> Unit
) {
    // 0 Home, 1 Live, 2 Movies, 3 Series
    var tab by rememberSaveable { mutableStateOf(0) }
    // Saved with rememberSaveable, so the query survives recreation. A tab change clears it, while
    // the language filter is kept across tabs.
    var query by rememberSaveable { mutableStateOf("") }
    var lang by rememberSaveable { mutableStateOf(0) }   // 0 All, N = language_id, -1 = Favorites
    var genre by rememberSaveable { mutableStateOf(0) }  // 0 = All genres
    // Plain remember, so the menu comes back closed after recreation.
    var menu by remember { mutableStateOf(false) }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition, so the catalog is requested while the home feed already shows.
    LaunchedEffect(Unit) { onNeedCatalog() }

    Column(Modifier.fillMaxSize().background(Bg).statusBarsPadding()) {
        // Header: brand logo and menu
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.brand_logo), "Shia TV Box",
                Modifier.height(34.dp))
            Box(Modifier.weight(1f))
            Box {
                TextButton({ menu = true }) { Text("\u22EE", color = Ink, fontSize = 22.sp) }
                DropdownMenu(menu, { menu = false }) {
                    DropdownMenuItem(text = { Text("Account") }, onClick = {}, enabled = false)
                    DropdownMenuItem(text = { Text("Sign out") }, onClick = { menu = false; onSignOut() })
                }
            }
        }
        // Update banner
        if (update != null && update.updateAvailable) {
            // The banner shows only while an update is flagged as available. A non-null
            // updateProgress means a download is running.
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                .background(Panel).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Update available (${update.versionName})", color = Gold, fontSize = 14.sp)
                    // During a download the percentage replaces the changelog. The changelog shows
                    // only when it is not blank, and any error shows in both states.
                    if (updateProgress != null)
                        Text("Downloading… $updateProgress%", color = Muted, fontSize = 12.sp)
                    else update.changelog?.ifBlank { null }?.let {
                        Text(it, color = Muted, fontSize = 12.sp, maxLines = 2)
                    }
                    update.error?.let { Text(it, color = Bad, fontSize = 12.sp) }
                }
                // Disabled while updateProgress is non-null, so a second download cannot start
                // from here.
                Button(onUpdate, enabled = updateProgress == null) { Text("Update") }
            }
        }
        // Announcement from the app config.
        config.announcement?.ifBlank { null }?.let { msg ->
            Text(msg, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                .background(Panel).padding(12.dp),
                color = Ink, fontSize = 13.sp)
        }
        // Tabs
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The list index is the tab number. Selecting a tab also resets the query and the
            // genre filter.
            listOf("Home", "Live TV", "Movies", "Series").forEachIndexed { i, label ->
                Chip(label, tab == i) { tab = i; query = ""; genre = 0 }
            }
        }
        // Search (Live, Movies, Series)
        if (tab != 0) {
            // Hidden on Home, but the query kept in state is already cleared by the tab chips.
            OutlinedTextField(query, { query = it }, label = { Text("Search") },
                singleLine = true, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
        }

        // Content
        when (tab) {
            0 -> HomeTab(home, catalog, favChannels, favTitles, recents, events, reminded,
                onPlayChannel, onOpenTitle, onFavChannel, onResume, onRemoveRecent, onRemind)
            1 -> {
                // The All chip has value 0 and Favorites has -1, and each language chip uses its
                // id.
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { Chip("All", lang == 0) { lang = 0 } }
                    item { Chip("\u2605 Favorites", lang == -1) { lang = -1 } }
                    items(home.languages) { l -> Chip(l.name, lang == l.id) { lang = l.id } }
                }
                // A channel passes when the language filter allows it and its name contains the
                // query, ignoring case. For example, with lang 3 and query "news", a channel with
                // language_id 3 named "World NEWS" is shown.
                val shown = home.channels.filter { c ->
                    val langOk = lang == 0 || (lang == -1 && favChannels.contains(c.id)) || c.language_id == lang
                    langOk && (query.isBlank() || c.name.contains(query, true))
                }
                // Columns are at least 150dp wide. A 328dp content area (360dp minus 32dp padding)
                // fits two columns, because 150+12+150=312, while three would need 474.
                LazyVerticalGrid(GridCells.Adaptive(150.dp),
                    modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                    contentPadding = PaddingValues(16.dp, 4.dp, 16.dp, 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The message spans a whole grid row, so it is centered across the full width
                    // instead of filling one cell.
                    if (shown.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) {
                        // The Favorites case is checked first, because -1 would also match the
                        // lang != 0 branch.
                        Text(when {
                            lang == -1 -> "No favourites yet. Tap the \u2665 on a channel to add it here."
                            lang != 0 -> "No channel for the selected language."
                            else -> "No result."
                        }, Modifier.fillMaxWidth().padding(24.dp),
                            color = Muted, textAlign = TextAlign.Center)
                    }
                    gridItems(shown, key = { (if (it.language_id == 2) "h" else "ch") + "_" + it.id }) { ch ->
                        ChannelCard(ch, favChannels.contains(ch.id), onPlayChannel, onFavChannel)
                    }
                }
            }
            else -> {
                // Tab 2 selects movies, and tab 3 (the only other value that reaches here) selects
                // series.
                val kind = if (tab == 2) "movie" else "series"
                // Until the catalog arrives, neither the genre chips nor the grid are built,
                // because both read from it.
                if (catalog == null) {
                    Text("Loading…", Modifier.padding(16.dp), color = Muted)
                } else {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item { Chip("All", genre == 0) { genre = 0 } }
                        items(catalog.genres) { g -> Chip(g.name, genre == g.id) { genre = g.id } }
                    }
                    // genre_ids is a comma-separated string, and each piece is trimmed before
                    // comparing. For example, "3, 12" with genre 12 splits into "3" and " 12" and
                    // matches. A null genre_ids becomes one empty piece, which matches no nonzero
                    // genre.
                    val shown = catalog.titles.filter { t ->
                        t.kind == kind &&
                        (genre == 0 || (t.genre_ids ?: "").split(",").any { it.trim() == genre.toString() }) &&
                        (query.isBlank() || t.title.contains(query, true))
                    }
                    // Title cards use a narrower 110dp minimum. On the same 328dp area, three
                    // columns need 354dp, so two fit.
                    LazyVerticalGrid(GridCells.Adaptive(110.dp),
                        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                        contentPadding = PaddingValues(16.dp, 4.dp, 16.dp, 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        if (shown.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) {
                            Text("No result.", Modifier.fillMaxWidth().padding(24.dp),
                                color = Muted, textAlign = TextAlign.Center)
                        }
                        // Keys are built from the title id, so a card keeps its identity while
                        // filtering changes its position.
                        gridItems(shown, key = { "t_${it.id}" }) { t -> TitleCard(t, onOpenTitle) }
                    }
                }
            }
        }
    }
}

// ---------- Home ----------

internal fun whenText(e: EventItem, now: Long): String {
    // Once the start time is reached the label is always "Live now", because no end time is
    // checked.
    if (now >= e.start_ts) return "Live now"
    // Uses the device locale, so day and month names follow the user's language.
    val d = SimpleDateFormat("EEE d MMM, HH:mm", Locale.getDefault())
    // Date takes milliseconds, so start_ts is read as epoch milliseconds.
    return d.format(Date(e.start_ts))
}

/**
 * Builds the home feed as a vertical list of optional sections. Each section is added only when
 * its source list is non-empty. The title rows depend on the catalog, and a single loading line
 * takes their place while it is null.
 */
@Composable
private fun HomeTab(
    home: HomeResponse, catalog: CatalogResponse?, favChannels: Set<Int>, favTitles: Set<Int>,
    recents: List<Recent>, events: List<EventItem>, reminded: Set<Int>,
    onPlayChannel: (Int, String) -> Unit, onOpenTitle: (Int) -> Unit,
    onFavChannel: (Int) -> Unit, onResume: (Recent) -> Unit,
    onRemoveRecent: (String) -> Unit, onRemind: (EventItem) -> Unit
) {
    // Read once per composition and passed to the events section, so event labels refresh only
    // when this recomposes.
    val now = System.currentTimeMillis()
    val pad = PaddingValues(horizontal = 16.dp)
    val gap = Arrangement.spacedBy(12.dp)
    LazyColumn(Modifier.fillMaxSize().navigationBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp)) {
        // Live events and continue-watching come first when present, then favorite stations,
        // featured stations and the catalog rows.
        if (events.isNotEmpty()) item {
            HomeTabLiveEvents(pad, gap, events, now, home, onPlayChannel, reminded, onRemind)
        }
        if (recents.isNotEmpty()) item { ContinueWatchingSection(pad, gap, recents, onResume, onRemoveRecent)(this) }
        // Keeps the order of home.channels, not the order in which favorites were added.
        val favCh = home.channels.filter { favChannels.contains(it.id) }
        if (favCh.isNotEmpty()) item {
            SectionTitle("\u2665 Favorite Stations")
            LazyRow(contentPadding = pad, horizontalArrangement = gap) {
                items(favCh, key = { "fch_${it.id}" }) { c ->
                    ChannelCard(c, true, onPlayChannel, onFavChannel)
                }
            }
        }
        // Only channels with featured equal to 1 are listed, ordered by featured_order. Ties keep
        // their channel-list order because sortedBy is stable.
        val featured = home.channels.filter { it.featured == 1 }.sortedBy { it.featured_order }
        if (featured.isNotEmpty()) item {
            SectionTitle("Featured Stations")
            LazyRow(contentPadding = pad, horizontalArrangement = gap) {
                items(featured, key = { "fe_${it.id}" }) { c ->
                    ChannelCard(c, favChannels.contains(c.id), onPlayChannel, onFavChannel)
                }
            }
        }
        // The favorites, movie and series rows are computed only after the catalog is present.
        if (catalog != null) {
            val favT = catalog.titles.filter { favTitles.contains(it.id) }
            // Takes the first 15 of each kind in catalog order. The full lists are reached through
            // the Movies and Series tabs.
            val movies = catalog.titles.filter { it.kind == "movie" }.take(15)
            val series = catalog.titles.filter { it.kind == "series" }.take(15)
            if (favT.isNotEmpty()) item {
                TitleRow("\u2665 Favorite Titles", favT, onOpenTitle)
            }
            if (movies.isNotEmpty()) item { TitleRow("Movies", movies, onOpenTitle) }
            if (series.isNotEmpty()) item { TitleRow("Series", series, onOpenTitle) }
        } else item {
            // The stations and events above still show while only this part waits for the catalog.
            Text("Loading…", Modifier.padding(16.dp), color = Muted)
        }
    }
}

/**
 * Shared heading style: 16dp start and top padding and 8dp below, so the heading lines up with the
 * rows' 16dp content padding.
 */
@Composable
internal fun SectionTitle(t: String) =
    Text(t, Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp), color = Ink, fontSize = 18.sp)

/**
 * Draws a heading above a horizontal row of title cards. The Home favorite, movie and series rows
 * all use it.
 */
@Composable
private fun TitleRow(title: String, list: List<CatalogTitle>, onOpen: (Int) -> Unit) {
    SectionTitle(title)
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys only need to be unique within this row, since each row is its own lazy list.
        items(list, key = { "t_${it.id}" }) { t -> TitleCard(t, onOpen) }
    }
}
