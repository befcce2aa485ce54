package com.brisatec.mobile

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as its users start it: MainActivity against the API. */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() = TestServer.reset()
    @After fun close() = scenario.close()

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shows(text) }
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun launchToSignIn() {
        rule.mainClock.autoAdvance = false
        launch()
        rule.mainClock.advanceTimeBy(1_900)
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.mainClock.autoAdvance = true
        waitFor("Send me a PIN")
    }

    private fun signIn(pin: String = "12345") {
        rule.onNodeWithText("Email").performTextReplacement("a@example.com")
        click("Send me a PIN")
        waitFor("We've sent your 5-digit PIN to a@example.com.")
        rule.onNodeWithText("PIN").performTextInput(pin)
        click("Sign in")
    }

    @Test fun startsOnTheSignInScreenAndSignsInToHome() {
        launchToSignIn()
        signIn()
        waitFor("Featured Stations")
        assertTrue(shows("Welcome") && shows("Quran Live"))
        assertEquals(listOf("GET /api/config", "GET /api/update", "POST /api/auth/request", "POST /api/session/start", "GET /api/home"),
            TestServer.paths().take(5))
    }

    @Test fun aWrongPinShowsItsLineAndKeepsTheEmail() {
        launchToSignIn()
        signIn(pin = "11111")
        waitFor("That email and PIN don't match")
        rule.onNodeWithText("a@example.com").assertExists()
    }

    @Test fun withNoServerShowsProblemAndTryAgainBootsAgain() {
        TestServer.route("GET api/config") { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        launch()
        waitFor("Problem")
        TestServer.reset()
        click("Try again")
        waitFor("Send me a PIN")
    }

    @Test fun signOutForgetsTheSessionAndAsksAgain() {
        launchToSignIn()
        signIn()
        waitFor("Featured Stations")
        click("\u22EE")
        click("Sign out")
        waitFor("Send me a PIN")
        rule.waitUntil(10_000) { "POST /api/session/end" in TestServer.paths() }
    }

    @Test fun backClosesThePlayerThenTheTitleThenLeaves() {
        TestServer.route("GET api/titles/10") {
            TestServer.json("""{"id":10,"kind":"movie","title":"The Journey","sources":[{"id":5,"label":"HD"}]}""")
        }
        TestServer.route("GET api/sources/5/stream") { TestServer.json("""{"url":"${TestServer.base}media/none.wav"}""") }
        launchToSignIn()
        signIn()
        waitFor("Featured Stations")
        click("Movies")
        waitFor("Old Roads")
        click("The Journey")
        waitFor("HD")
        click("HD")
        waitFor("Sleep timer")
        rule.waitUntil(10_000) { "GET /api/sources/5/stream" in TestServer.paths() }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Add to favourites")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Featured Stations")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }
}
