/*
 * Tests Updater and the view model's update flow against TestServer: checking for an update,
 * downloading the file with progress, handing it to the installer, and turning a failed download
 * into the banner's error. reset runs before each test, so every test starts from the default
 * routes, where no update is offered.
 */
package com.brisatec.mobile.update

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.brisatec.mobile.AppViewModel
import com.brisatec.mobile.TestServer
import com.brisatec.mobile.data.UpdateInfo
import com.brisatec.mobile.waitFor
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun setUp() = TestServer.reset()

    private fun offer() = TestServer.route("GET api/update") {
        // The extra key is not part of UpdateInfo, and the test expects it to be ignored; the url
        // points back at this server.
        TestServer.json("""{"updateAvailable":true,"versionName":"0.2.0","changelog":"Faster","url":"${TestServer.base}files/app.apk","extra":1}""")
    }

    @Test fun checkForUpdateMapsTheAnswerAndAFailureToNull() {
        offer()
        assertEquals(UpdateInfo(true, "0.2.0", "Faster", "${TestServer.base}files/app.apk"), runBlocking { Updater.checkForUpdate() })
        // The check is expected to send versionCode=8 in its query.
        assertEquals("8", TestServer.requests.last().requestUrl!!.queryParameter("versionCode"))
        TestServer.route("GET api/update") { TestServer.json("{}", 500) }
        assertNull(runBlocking { Updater.checkForUpdate() })
    }

    @Test fun downloadReportsProgressThenInstallOpensTheInstaller() {
        // Serves 300,000 bytes of value 7 and keeps the JSON content type set by json.
        TestServer.route("GET files/app.apk") { TestServer.json("").setBody(Buffer().write(ByteArray(300_000) { 7 })) }
        val percents = mutableListOf<Int>()
        val file = runBlocking { Updater.download(app, UpdateInfo(true, url = "${TestServer.base}files/app.apk")) { percents += it } }!!
        assertEquals(300_000L, file.length())
        assertEquals(100, percents.last())
        Updater.install(app, file)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer gets a content: URI rather than a file path.
        assertEquals("content", intent.data!!.scheme)
    }

    @Test fun aFailedDownloadSetsTheBannersError() {
        // No route exists for the offered url, so the download gets a 404.
        offer()
        val vm = AppViewModel(app)
        waitFor { vm.update.value != null }
        vm.installUpdate()
        waitFor { vm.update.value?.error != null }
        assertEquals("The download failed. Please try again.", vm.update.value!!.error)
        // The progress is cleared once the download fails.
        assertNull(vm.updateProgress.value)
    }
}
