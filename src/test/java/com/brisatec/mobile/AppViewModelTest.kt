package com.brisatec.mobile

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.Notification
import androidx.test.core.app.ApplicationProvider
import com.brisatec.mobile.ui.PlayRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun setUp() = TestServer.reset()

    private fun started(): AppViewModel = AppViewModel(app).also { vm -> waitFor { vm.stage.value !is Stage.Loading } }

    private fun signedIn(remember: Boolean = true): AppViewModel = started().also { vm ->
        vm.submitPin(" a@example.com ", "12345", remember)
        waitFor { vm.stage.value == Stage.Ready }
    }

    @Test fun signInWithRememberSignsInByItselfNextTime() {
        signedIn()
        assertEquals(Stage.Ready, started().stage.value)
        val ping = TestServer.requests.last { it.path == "/api/session/ping" }
        assertEquals("Bearer t1", ping.getHeader("Authorization"))
    }

    @Test fun signInWithoutRememberAsksAgain() {
        signedIn(remember = false)
        assertEquals(Stage.NeedPin(), started().stage.value)
    }

    @Test fun signInRefusalsMapToTheirStages() {
        val vm = started()
        fun refused(code: Int, body: String): Stage {
            TestServer.route("POST api/session/start") { TestServer.json(body, code) }
            vm.submitPin("a@example.com", "1", true)
            waitFor { vm.stage.value !is Stage.Loading }
            return vm.stage.value
        }
        assertEquals(Stage.InUse("tv"), refused(409, """{"error":"in_use","platform":"tv"}"""))
        assertEquals("This account has been disabled.", (refused(403, """{"error":"revoked"}""") as Stage.NeedPin).message)
        assertTrue((refused(429, "{}") as Stage.NeedPin).error!!.startsWith("Too many"))
        assertEquals(Stage.Failed("Server error (500). Please try again."), refused(500, "{}"))
    }

    @Test fun requestPinAnswersEachShowTheirLine() {
        val vm = started()
        for ((code, line) in listOf(400 to "That doesn't", 429 to "Please wait", 503 to "We can't send")) {
            TestServer.route("POST api/auth/request") { TestServer.json("{}", code) }
            vm.requestPin("x")
            waitFor { vm.stage.value.let { it is Stage.NeedPin && it.error?.startsWith(line) == true } }
        }
        TestServer.route("POST api/auth/request") { TestServer.json("{}") }
        vm.requestPin(" a@example.com ")
        waitFor { (vm.stage.value as Stage.NeedPin).message?.contains("PIN to a@example.com.") == true }
        assertEquals(false, (vm.stage.value as Stage.NeedPin).problem)
    }

    @Test fun a401OnPingEndsTheSessionWithItsStage() {
        for ((body, stage) in listOf(
            """{"error":"pin_expired"}""" to Stage.NeedPin(error = "Your membership has expired. Please email contact@members.example."),
            """{"error":"account_revoked"}""" to Stage.NeedPin(error = "This account has been disabled."),
            "" to Stage.Displaced,
        )) {
            TestServer.reset()
            val vm = signedIn()
            TestServer.route("GET api/session/ping") { TestServer.json(body, 401) }
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
            waitFor { vm.stage.value != Stage.Ready }
            assertEquals(stage, vm.stage.value)
        }
    }

    @Test fun a401OnAStreamEndsTheSessionOtherFailuresDoNot() {
        val vm = signedIn()
        TestServer.route("GET api/sources/5/stream") { TestServer.json("{}", 500) }
        assertNull(runBlocking { vm.sourceUrl(5) })
        assertEquals(Stage.Ready, vm.stage.value)
        TestServer.route("GET api/episodes/6/stream") { TestServer.json("""{"error":"account_revoked"}""", 401) }
        assertNull(runBlocking { vm.episodeUrl(6) })
        assertEquals(Stage.NeedPin(error = "This account has been disabled."), vm.stage.value)
    }

    @Test fun signOutEndsTheServersSessionWithTheOldToken() {
        val vm = signedIn()
        vm.signOut()
        assertEquals(Stage.NeedPin(), vm.stage.value)
        waitFor { TestServer.requests.any { it.path == "/api/session/end" } }
        assertEquals("Bearer t1", TestServer.requests.last { it.path == "/api/session/end" }.getHeader("Authorization"))
        assertEquals(Stage.NeedPin(), started().stage.value)
    }

    @Test fun favouritesAndRecentsSurviveARestart() {
        val vm = started()
        vm.toggleFavChannel(2); vm.toggleFavChannel(3); vm.toggleFavChannel(3); vm.toggleFavTitle(10)
        vm.saveProgress(PlayRequest.Movie(5, "The Journey", null), 60_000, 1_000_000)
        val next = started()
        assertEquals(setOf(2), next.favChannels.value)
        assertEquals(setOf(10), next.favTitles.value)
        assertEquals(60_000L, next.resumeFor(PlayRequest.Movie(5, "The Journey", null)))
    }

    @Test fun saveProgressKeepsOnlyWhatIsWorthResuming() {
        val vm = started()
        val movie = PlayRequest.Movie(5, "M", "p.png")
        vm.saveProgress(movie, 19_000, 1_000_000)
        vm.saveProgress(PlayRequest.Episode(7, "E", null), 951_000, 1_000_000)
        assertTrue(vm.recents.value.isEmpty())
        for (i in 1..25) vm.saveProgress(PlayRequest.Episode(i, "E$i", null), 30_000, 1_000_000)
        vm.saveProgress(movie, 40_000, 1_000_000)
        vm.saveProgress(PlayRequest.Episode(25, "E25", null), 50_000, 1_000_000)
        assertEquals(20, vm.recents.value.size)
        assertEquals(listOf("e25", "m5", "e24"), vm.recents.value.take(3).map { it.key })
        assertEquals(50_000L, vm.resumeFor(PlayRequest.Episode(25, "E25", null)))
        assertEquals(0L, vm.resumeFor(PlayRequest.Live(25, "E25")))
        vm.saveProgress(movie, 999_000, 1_000_000)
        assertEquals(0L, vm.resumeFor(movie))
        vm.removeRecent("e25")
        assertEquals("e24", vm.recents.value.first().key)
    }

    @Test fun remindersAreSetCancelledPrunedAndNotify() {
        val soon = System.currentTimeMillis() + 3_600_000
        TestServer.route("GET api/events") {
            TestServer.json("""[{"id":1,"title":"Eid prayer","start_ts":$soon},{"id":2,"title":"Talk","start_ts":$soon}]""")
        }
        val vm = signedIn()
        waitFor { vm.events.value.size == 2 }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        vm.toggleReminder(vm.events.value[0]); vm.toggleReminder(vm.events.value[1])
        assertEquals(listOf(soon, soon), alarms.scheduledAlarms.map { it.triggerAtTime })
        vm.toggleReminder(vm.events.value[1])
        assertEquals(1, alarms.scheduledAlarms.size)
        vm.toggleReminder(vm.events.value[1])
        TestServer.route("GET api/events") { TestServer.json("""[{"id":1,"title":"Eid prayer","start_ts":$soon}]""") }
        vm.loadEvents()
        waitFor { vm.reminded.value == setOf(1) }
        assertEquals(1, alarms.scheduledAlarms.size)
        alarms.scheduledAlarms.single().operation!!.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Eid prayer", shown.single().extras.getString(Notification.EXTRA_TITLE))
    }
}
