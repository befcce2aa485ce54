/*
 * Runs PlayerScreen on Robolectric with either a real local WAV file or an unplayable URL. The
 * resolve function passed in logs each PlayRequest in asked and returns the given URL, and the
 * save callback keeps the last position and duration in saved. Clearing open removes the screen
 * from composition, so the screen's exit path runs. The tests count resolve calls to check
 * retries, and they wait for visible messages.
 */
package com.brisatec.mobile.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.MimeTypes
import com.brisatec.mobile.PipState
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val rule = createComposeRule()
    private val asked = mutableListOf<PlayRequest>()
    private var saved: Pair<Long, Long>? = null
    /**
     * This is Compose state, so setting it to false recomposes and disposes PlayerScreen.
     */
    private var open by mutableStateOf(true)

    /** 60 s of 8 kHz 16-bit mono silence. */
    private fun wav(): String {
        // 8000 samples per second × 2 bytes × 60 s gives 960,000 bytes of zeros.
        val data = ByteArray(8000 * 2 * 60)
        // Builds a 44-byte PCM WAV header: a RIFF size of 36 plus the data length, a 16-byte fmt
        // chunk (format 1, one channel, 8000 Hz, byte rate 16000, block align 2, 16 bits), then
        // the data chunk length.
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + data.size)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
        return File.createTempFile("tone", ".wav").apply { deleteOnExit(); writeBytes(head.array() + data) }.toURI().toString()
    }

    private fun play(request: PlayRequest, url: String?) = rule.setContent {
        // 30_000 is handed to the screen as the start position; the first test expects the saved
        // position to be no lower than that.
        if (open) PlayerScreen(request, 30_000, { asked += it; url }, { p, d -> saved = p to d }, {})
    }

    /**
     * Uses the Compose rule's own wait, for up to 10 s.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun resolvesThroughTheGivenFunctionAndResumesAtTheSavedPosition() {
        val movie = PlayRequest.Movie(5, "The Journey", null)
        play(movie, wav())
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Loading…").fetchSemanticsNodes().isEmpty() }
        assertTrue(PipState.canPip)
        open = false
        rule.waitForIdle()
        assertEquals(listOf<PlayRequest>(movie), asked)
        // The saved duration is the 60 s length of the WAV file.
        assertEquals(60_000L, saved!!.second)
        assertTrue(saved!!.first >= 30_000)
        assertFalse(PipState.canPip)
    }

    @Test fun afterTwoSilentRetriesItSaysSoAndOffersRetry() {
        play(PlayRequest.Live(1, "News One"), File("missing.wav").toURI().toString())
        waitFor("This stream isn’t playable. Use Retry, or go back and pick another option.")
        // One first resolve plus two automatic retries happen before the message shows; Retry then
        // resolves a fourth time.
        assertEquals(3, asked.size)
        rule.onNodeWithText("Retry").performClick()
        rule.waitUntil(10_000) { asked.size == 4 }
    }

    @Test fun anUnresolvedStreamSaysSoAndOffersRetry() {
        play(PlayRequest.Episode(7, "E", null), null)
        waitFor("Couldn't start this video. Check your connection and try again.")
        rule.onNodeWithText("Retry").performClick()
        rule.waitUntil(10_000) { asked.size == 2 }
    }

    @Test fun theSleepTimerPauses() {
        play(PlayRequest.Live(1, "News One"), wav())
        rule.onNodeWithText("Sleep timer").performClick()
        rule.onNodeWithText("15 min").performClick()
        rule.onNodeWithText("Sleep: 15 min").assertExists()
        // Advances the test clock by 15 minutes plus one second, past the chosen timer.
        rule.mainClock.advanceTimeBy(15 * 60_000L + 1_000)
        waitFor("Sleep timer ended. Playback paused.")
    }

    @Test fun castItemTypesByExtension() {
        val types = listOf("http://h/a.M3U8?t=1", "http://h/a.mp4", "http://h/a.mpd", "http://h/a.wav")
            .map { castItem(it).localConfiguration!!.mimeType }
        // Query and case are ignored when reading the extension, and an unknown extension such as
        // .wav is expected to map to HLS, like .m3u8.
        assertEquals(listOf(MimeTypes.APPLICATION_M3U8, MimeTypes.VIDEO_MP4, MimeTypes.APPLICATION_MPD, MimeTypes.APPLICATION_M3U8), types)
    }
}
