/*
 * Checks BrowseScreen's filters, rows and callbacks by feeding it the same home and catalog JSON
 * the test server serves, and by logging each callback as a short string in did. Each test
 * composes the screen through show, clicks and types by visible text, then compares did with the
 * expected call order. Every expected list starts with "catalog", so the screen is expected to ask
 * for the catalog once when it is shown. grid checks which of the six channel and title names are
 * present.
 */
package com.brisatec.mobile.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brisatec.mobile.TestServer
import com.brisatec.mobile.data.AppConfig
import com.brisatec.mobile.data.CatalogResponse
import com.brisatec.mobile.data.EventItem
import com.brisatec.mobile.data.HomeResponse
import com.brisatec.mobile.data.Recent
import com.brisatec.mobile.data.UpdateInfo
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h2400dp")
class BrowseTest {
    @get:Rule val rule = createComposeRule()
    private val home = Json.decodeFromString<HomeResponse>(TestServer.HOME)
    private val catalog = Json.decodeFromString<CatalogResponse>(TestServer.CATALOG)
    private val did = mutableListOf<String>()

    /**
     * Title 11 is always passed as a favourite title and event 2 as already reminded; the home
     * test relies on the second.
     */
    private fun show(
        favChannels: Set<Int> = emptySet(), recents: List<Recent> = emptyList(), events: List<EventItem> = emptyList(),
        update: UpdateInfo? = null, progress: Int? = null,
    ) = rule.setContent {
        BrowseScreen(home, catalog, AppConfig("Hello"), update, progress, favChannels, setOf(11), recents, events, setOf(2),
            onNeedCatalog = { did += "catalog" }, onPlayChannel = { id, _ -> did += "play $id" },
            onOpenTitle = { did += "open $it" }, onFavChannel = { did += "fav $it" }, onResume = { did += "resume ${it.key}" },
            onRemoveRecent = { did += "remove $it" }, onRemind = { did += "remind ${it.id}" }, onUpdate = { did += "update" },
            onSignOut = {})
    }

    /**
     * Matches whole node text exactly, so a name also counts when it appears in a row heading or a
     * chip.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    /**
     * The expected names must follow the order of the fixed list, because filter keeps that order;
     * calling grid() with no names asserts that none of the six are present.
     */
    private fun grid(vararg shown: String) =
        assertEquals(shown.toList(), listOf("News One", "Quran Live", "Kids Zone", "The Journey", "Old Roads", "Family Tales").filter(::shows))

    /**
     * Farsi is language 2, so only Quran Live stays; the favourites chip with favChannels {3}
     * leaves only Kids Zone; the search "news" is expected to find "News One" regardless of case.
     */
    @Test fun liveTvFiltersByLanguageFavouritesAndName() {
        show(favChannels = setOf(3))
        click("Live TV")
        grid("News One", "Quran Live", "Kids Zone")
        click("Farsi"); grid("Quran Live")
        click("\u2605 Favorites"); grid("Kids Zone")
        click("All"); rule.onNodeWithText("Search").performTextInput("news"); grid("News One")
        click("News One"); click("☆")
        assertEquals(listOf("catalog", "play 1", "fav 1"), did)
    }

    /**
     * Family Tales has genre_ids "1,2", so it still shows under Series with History selected; the
     * search "zzz" matches nothing, which empties the grid and shows No result.
     */
    @Test fun moviesAndSeriesFilterByGenreAndName() {
        show()
        click("Movies"); grid("The Journey", "Old Roads")
        click("History"); grid("Old Roads")
        click("Series"); grid("Family Tales")
        rule.onNodeWithText("Search").performTextInput("zzz"); grid()
        rule.onNodeWithText("No result.").assertExists()
        click("Movies"); click("The Journey")
        assertEquals(listOf("catalog", "open 10"), did)
    }

    /**
     * Opening began a minute ago on channel 1, so its Watch plays channel 1. Debate, two hours
     * ahead, offers Remind me (remind 3). Lecture, id 2, is already in the reminded set, so it
     * shows Reminding ✓ and its click sends remind 2. The first clickable "The Journey" is the
     * continue-watching entry, so clicking it resumes m5.
     */
    @Test fun homeShowsEventsRecentsFavouritesFeaturedAndTitles() {
        val now = System.currentTimeMillis()
        show(favChannels = setOf(3),
            recents = listOf(Recent("m5", "movie", 5, "The Journey", null, 600_000, 1_200_000, now)),
            events = listOf(EventItem(1, "Opening", channel_id = 1, start_ts = now - 60_000),
                EventItem(2, "Lecture", start_ts = now + 3_600_000), EventItem(3, "Debate", start_ts = now + 7_200_000)))
        for (row in listOf("Hello", "Live events", "Continue watching", "\u2665 Favorite Stations", "Featured Stations",
                "\u2665 Favorite Titles", "Movies", "Series")) rule.onAllNodesWithText(row).onFirst().assertExists()
        // Quran Live has featured_order 1 and News One has 2, so Quran Live must sit further left
        // in the featured row.
        val featured = rule.onAllNodesWithText("Quran Live").fetchSemanticsNodes().first().positionInRoot.x
        assert(featured < rule.onAllNodesWithText("News One").fetchSemanticsNodes().first().positionInRoot.x)
        click("Watch"); click("Remind me"); click("Reminding ✓"); click("The Journey"); click("✕")
        assertEquals(listOf("catalog", "play 1", "remind 3", "remind 2", "resume m5", "remove m5"), did)
    }

    @Test fun theUpdateBannerShowsChangelogProgressAndError() {
        show(update = UpdateInfo(true, "0.2.0", "Faster start", error = "The download failed. Please try again."))
        rule.onNodeWithText("Update available (0.2.0)").assertExists()
        rule.onNodeWithText("Faster start").assertExists()
        rule.onNodeWithText("The download failed. Please try again.").assertExists()
        click("Update")
        assertEquals(listOf("catalog", "update"), did)
    }
}
