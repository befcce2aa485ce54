/*
 * Fakes the app's HTTP API for Robolectric tests with one MockWebServer that answers each request
 * from a route table keyed by method and path, and logs every request it receives. The server
 * starts and sets the api.base system property when the object first initialises, so a test must
 * touch TestServer (for example through reset) before anything reads that property. reset installs
 * default answers, which tests then override with route, and paths lets a test check which calls
 * were made. waitFor drives the main looper while responses arrive on other threads.
 */
package com.brisatec.mobile

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The API in tests: each test sets the answers by "METHOD path"; ApiClient is pointed here by api.base. */
object TestServer {
    /**
     * The test thread writes this map while the server's dispatch thread reads it, hence a
     * concurrent map; keys look like "GET /api/home".
     */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // encodedPath leaves out the query, so "GET /api/update?versionCode=8" still finds
                // the "GET /api/update" route; a request with no route gets a 404.
                return routes["${request.method} ${request.requestUrl!!.encodedPath}"]?.invoke(request)
                    ?: MockResponse().setResponseCode(404)
            }
        }
        start()
        System.setProperty("api.base", url("/").toString())
    }
    /**
     * The value ends with a slash, so "${base}files/app.apk" forms a full URL that a "GET
     * files/app.apk" route can answer.
     */
    val base: String get() = server.url("/").toString()

    const val HOME = """{"languages":[{"id":1,"name":"English"},{"id":2,"name":"Farsi"}],
      "channels":[{"id":1,"language_id":1,"name":"News One","featured":1,"featured_order":2},
      {"id":2,"language_id":2,"name":"Quran Live","featured":1,"featured_order":1},
      {"id":3,"language_id":1,"name":"Kids Zone"}]}"""
    const val CATALOG = """{"genres":[{"id":1,"name":"Drama"},{"id":2,"name":"History"}],
      "titles":[{"id":10,"kind":"movie","title":"The Journey","genre_ids":"1"},
      {"id":11,"kind":"movie","title":"Old Roads","genre_ids":"2"},
      {"id":20,"kind":"series","title":"Family Tales","genre_ids":"1,2"}]}"""

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /** A new install, a member who signs in with PIN 12345, and a service with channels, titles and no events. */
    fun reset() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The view model factory keeps the first test's Application for good: forget it.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // commit writes synchronously, so the preferences are already cleared when the next step
        // of the test runs.
        for (prefs in listOf("session", "local")) app.getSharedPreferences(prefs, 0).edit().clear().commit()
        routes.clear(); requests.clear()
        route("GET api/config") { json("""{"announcement":"Welcome"}""") }
        route("GET api/update") { json("""{"updateAvailable":false}""") }
        route("POST api/auth/request") { json("{}") }
        route("POST api/session/start") {
            // Only a request body containing the quoted PIN "12345" gets token t1; any other body
            // gets a 403 with invalid_pin.
            if (it.body.readUtf8().contains("\"12345\"")) json("""{"token":"t1"}""")
            else json("""{"error":"invalid_pin"}""", 403)
        }
        route("GET api/session/ping") { json("{}") }
        route("POST api/session/end") { json("{}") }
        route("GET api/home") { json(HOME) }
        route("GET api/catalog") { json(CATALOG) }
        route("GET api/events") { json("[]") }
    }

    /**
     * Adds the slash that encodedPath starts with, so "GET api/home" becomes "GET /api/home", the
     * form the dispatcher looks up; a second call with the same key replaces the earlier answer.
     */
    fun route(key: String, answer: (RecordedRequest) -> MockResponse) { routes[key.replace(" ", " /")] = answer }

    /**
     * Uses the same "METHOD /path" form as the route keys, in the order the requests arrived.
     */
    fun paths() = requests.map { "${it.method} ${it.requestUrl!!.encodedPath}" }
}

/** Runs the main looper until cond holds (network answers arrive on other threads). */
fun waitFor(cond: () -> Boolean) {
    // Gives up after 10 s by throwing IllegalStateException from check; cond is tested before each
    // idle, so a condition that already holds returns at once without running the looper.
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
