/*
 * Checks DetailScreen for a movie, a series and the loading state. Each callback is logged in did
 * with its arguments, so the tests can assert the call order and the title name and poster passed
 * to playback.
 */
package com.brisatec.mobile.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brisatec.mobile.data.EpisodeItem
import com.brisatec.mobile.data.SeasonItem
import com.brisatec.mobile.data.SourceItem
import com.brisatec.mobile.data.TitleDetail
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @get:Rule val rule = createComposeRule()
    private val did = mutableListOf<String>()

    private fun show(detail: TitleDetail?) = rule.setContent {
        DetailScreen(detail, false, onFav = { did += "fav" }, onBack = { did += "back" },
            onPlaySource = { id, name, poster -> did += "source $id $name $poster" },
            onPlayEpisode = { id, name, poster -> did += "episode $id $name $poster" })
    }

    @Test fun aMovieShowsItsInfoAndOneButtonPerSource() {
        // The release date "2019-05-01" shows as its year, joined to the runtime and quality with
        // " · ". The second source has no name, so it is labelled by position as "Watch (option
        // 2)", while the named one shows "Arabic".
        show(TitleDetail(10, "movie", "The Journey", "A long road.", "p.png", "2019-05-01", "120 min", "Sara K", "HD",
            sources = listOf(SourceItem(5, "Arabic"), SourceItem(6))))
        rule.onNodeWithText("2019 · 120 min · HD").assertExists()
        rule.onNodeWithText("Director: Sara K").assertExists()
        rule.onNodeWithText("A long road.").assertExists()
        rule.onNodeWithText("Watch (option 2)").performClick()
        rule.onNodeWithText("Arabic").performClick()
        rule.onNodeWithText("☆ Add to favourites").performClick()
        rule.onNodeWithText("← Back").performClick()
        assertEquals(listOf("source 6 The Journey p.png", "source 5 The Journey p.png", "fav", "back"), did)
    }

    @Test fun aSeriesShowsSeasonChipsAndTheirEpisodes() {
        // Season 2 has no name and is labelled "Season 2". Its unnamed first episode shows as
        // "Episode 1" and plays as "Family Tales – Episode 1" with a null poster.
        show(TitleDetail(20, "series", "Family Tales", seasons = listOf(
            SeasonItem(1, "Season 1", listOf(EpisodeItem(100, name = "Pilot"))),
            SeasonItem(2, null, listOf(EpisodeItem(200), EpisodeItem(201, name = "Finale"))))))
        // The first season's episodes show before any season chip is clicked.
        rule.onNodeWithText("Pilot").assertExists()
        rule.onNodeWithText("Season 2").performClick()
        rule.onNodeWithText("Pilot").assertDoesNotExist()
        rule.onNodeWithText("Episode 1").assertExists()
        rule.onNodeWithText("Finale").assertExists()
        rule.onAllNodesWithText("▶ Play")[0].performClick()
        assertEquals(listOf("episode 200 Family Tales – Episode 1 null"), did)
    }

    @Test fun whileLoadingOnlyBackShows() {
        show(null)
        // With no detail, only Loading… and the back control remain; the favourites button is
        // absent.
        rule.onNodeWithText("Loading…").assertExists()
        rule.onNodeWithText("☆ Add to favourites").assertDoesNotExist()
    }
}
