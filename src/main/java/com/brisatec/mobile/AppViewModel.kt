/*
 * Holds the app's screen state and drives sign-in, the session lifecycle, data loading,
 * favourites, watch progress, event reminders and app updates. Startup runs boot(), which loads
 * the config, checks for an update and then reuses a stored token or signs in again with the
 * stored email and PIN. A successful sign-in reaches enter(), which loads home data, sets
 * Stage.Ready, starts a 30-second heartbeat and loads events. Any 401 from the heartbeat or a
 * stream request goes to onSessionLost(), which clears the token and moves the stage back.
 * Favourites, recents and reminders are updated in their StateFlow and written to LocalStore
 * together, so memory and disk stay in step.
 */
package com.brisatec.mobile

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisatec.mobile.data.ApiClient
import com.brisatec.mobile.data.AppConfig
import com.brisatec.mobile.data.CatalogResponse
import com.brisatec.mobile.data.ErrorBody
import com.brisatec.mobile.data.EventItem
import com.brisatec.mobile.data.HomeResponse
import com.brisatec.mobile.data.LocalStore
import com.brisatec.mobile.data.Recent
import com.brisatec.mobile.data.ResendRequest
import com.brisatec.mobile.data.SessionStore
import com.brisatec.mobile.data.StartRequest
import com.brisatec.mobile.data.TitleDetail
import com.brisatec.mobile.data.UpdateInfo
import com.brisatec.mobile.ui.PlayRequest
import com.brisatec.mobile.update.Updater
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import retrofit2.Response

class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * SessionStore keeps the token, email and PIN. LocalStore keeps favourites, recents and
     * reminders; those flows are seeded from it below.
     */
    private val store = SessionStore(app)
    private val local = LocalStore(app)

    val stage = MutableStateFlow<Stage>(Stage.Loading)
    val home = MutableStateFlow<HomeResponse?>(null)
    val catalog = MutableStateFlow<CatalogResponse?>(null)
    val config = MutableStateFlow(AppConfig())
    val update = MutableStateFlow<UpdateInfo?>(null)
    val updateProgress = MutableStateFlow<Int?>(null)          // null = idle, otherwise download progress

    val favChannels = MutableStateFlow(local.favChannels)
    val favTitles = MutableStateFlow(local.favTitles)
    /**
     * Sorted newest first, the same order saveProgress keeps when it puts new entries at the
     * front.
     */
    val recents = MutableStateFlow(local.recents.sortedByDescending { it.ts })
    val reminded = MutableStateFlow(local.reminded)
    val events = MutableStateFlow<List<EventItem>>(emptyList())

    private var heartbeat: Job? = null

    init { boot() }

    /**
     * Only set when the user signed in with remember enabled, or left over from a boot sign-in.
     */
    val savedContact: String? get() = store.contact

    // ── boot / auth ──────────────────────────────────────────

    fun boot() {
        viewModelScope.launch {
            stage.value = Stage.Loading
            // Any failure fetching the config stops startup here, so no token check or sign-in is
            // tried without a config.
            val cfg = try { ApiClient.api.config() } catch (_: Exception) {
                stage.value = Stage.Failed("Can't reach the server. Check your internet connection.")
                return@launch
            }
            config.value = cfg
            update.value = Updater.checkForUpdate()

            store.token?.let { ApiClient.token = it }
            // Any result other than 200, including code 0 for no network, drops the token and
            // falls back to the stored email and PIN below.
            if (store.token != null && ping().first == 200) { enter(); return@launch }

            store.token = null; ApiClient.token = null
            val contact = store.contact
            val pin = store.pin
            if (contact != null && pin != null) startSession(contact, pin)
            else stage.value = Stage.NeedPin()
        }
    }

    fun requestPin(contact: String) {
        viewModelScope.launch {
            // Only network failures are caught; each HTTP status is mapped to its own message
            // below.
            val r = try { ApiClient.api.requestPin(ResendRequest(contact.trim())) } catch (_: IOException) {
                stage.value = Stage.NeedPin(error = "Can't reach the server. Check your internet connection."); return@launch
            }
            stage.value = when (r.code()) {
                200 -> Stage.NeedPin("We've sent your 5-digit PIN to ${contact.trim()}. Check your inbox (and spam folder), then enter it below.", false)
                400 -> Stage.NeedPin(error = "That doesn't look like an email address.")
                429 -> Stage.NeedPin(error = "Please wait a minute before asking again.")
                503 -> Stage.NeedPin(error = "We can't send PINs right now. Please try again later.")
                else -> Stage.NeedPin(error = "Something went wrong. Please try again.")
            }
        }
    }

    fun submitPin(contact: String, pin: String, remember: Boolean) {
        viewModelScope.launch {
            stage.value = Stage.Loading
            // The contact is trimmed here, as in requestPin, so the stored email matches the one
            // the PIN was sent to.
            startSession(contact.trim(), pin, remember)
        }
    }

    fun signOut() {
        // The token is captured before ApiClient.token is cleared, because the end-session call
        // runs later on its own thread.
        val tok = ApiClient.token
        store.pin = null; store.contact = null; store.token = null
        // Cancelled first so a pending ping can't overwrite the NeedPin stage with Displaced.
        heartbeat?.cancel()
        if (tok != null) endSessionAsync(tok)
        ApiClient.token = null
        // Cleared so the next user loads fresh home and catalog data.
        home.value = null; catalog.value = null
        stage.value = Stage.NeedPin()
    }

    // ── data ─────────────────────────────────────────────────

    suspend fun loadCatalog(): Boolean {
        // The catalog is fetched once and cached; a failure leaves it null, so the next call tries
        // again.
        if (catalog.value != null) return true
        return try { catalog.value = ApiClient.api.catalog(); true } catch (_: Exception) { false }
    }

    suspend fun titleDetail(id: Int): TitleDetail? =
        try { ApiClient.api.title(id) } catch (_: Exception) { null }

    /**
     * A 401 ends the session, using the server's error code to choose the message. Any other HTTP
     * or network failure just returns null, and the session stays up.
     */
    suspend fun sourceUrl(id: Int): String? = try { ApiClient.api.sourceStream(id).url } catch (e: HttpException) {
        if (e.code() == 401) onSessionLost(errorOf(e.response())?.error); null
    } catch (_: IOException) { null }

    suspend fun episodeUrl(id: Int): String? = try { ApiClient.api.episodeStream(id).url } catch (e: HttpException) {
        if (e.code() == 401) onSessionLost(errorOf(e.response())?.error); null
    } catch (_: IOException) { null }

    suspend fun channelUrl(id: Int): String? = try { ApiClient.api.channelStream(id).url } catch (e: HttpException) {
        if (e.code() == 401) onSessionLost(errorOf(e.response())?.error); null
    } catch (_: IOException) { null }

    // ── session internals ────────────────────────────────────

    private suspend fun startSession(contact: String, pin: String, remember: Boolean = true) {
        val resp = try {
            // Sends the stored device id, platform and device model with the credentials.
            ApiClient.api.start(StartRequest(store.deviceId, "android", Build.MODEL, contact, pin))
        } catch (_: IOException) {
            stage.value = Stage.Failed("Can't reach the server. Check your internet connection."); return
        }
        if (resp.isSuccessful) {
            val body = resp.body() ?: return
            ApiClient.token = body.token
            // Without remember, the token lives only in ApiClient for this run, and any saved
            // credentials are wiped.
            if (remember) { store.token = body.token; store.pin = pin; store.contact = contact }
            else { store.token = null; store.pin = null; store.contact = null }
            enter(); return
        }
        val err = errorOf(resp)
        when (resp.code()) {
            // always forget the PIN; keep the email only when just the PIN was wrong
            403 -> {
                store.pin = null
                if (err?.error != "invalid_pin") store.contact = null
                stage.value = Stage.NeedPin(
                    when (err?.error) {
                        "expired" -> "Your membership has expired. Please email contact@members.example."
                        "not_member" -> "This email is not a member yet. Tap Send me a PIN."
                        "revoked" -> "This account has been disabled."
                        else -> "That email and PIN don't match. Tap Send me a PIN to get a new one."
                    })
            }
            // 409 means the account is in use elsewhere; the error body's platform names that
            // device.
            409 -> stage.value = Stage.InUse(err?.platform ?: "another device")
            429 -> stage.value = Stage.NeedPin(error = "Too many wrong attempts. Please try again in 15 minutes.")
            else -> stage.value = Stage.Failed("Server error (${resp.code()}). Please try again.")
        }
    }

    /**
     * Home must load before the stage becomes Ready. Only after that do the heartbeat and event
     * loading start.
     */
    private suspend fun enter() {
        try {
            home.value = ApiClient.api.home()
        } catch (e: HttpException) {
            // A 401 while loading home is treated as a lost session; other HTTP codes show a load
            // failure.
            if (e.code() == 401) onSessionLost(null) else stage.value = Stage.Failed("Could not load channels.")
            return
        } catch (_: IOException) {
            stage.value = Stage.Failed("Could not load channels. Check your internet connection."); return
        } catch (_: Exception) {
            // Catches any other exception, so a problem reading the channel list shows an error
            // instead of crashing.
            stage.value = Stage.Failed("Could not read the channel list. Please try again."); return
        }
        stage.value = Stage.Ready
        startHeartbeat()
        loadEvents()
    }

    private fun startHeartbeat() {
        heartbeat?.cancel()
        heartbeat = viewModelScope.launch {
            // The first ping comes 30 seconds after entering, since boot already pinged or sign-in
            // just succeeded.
            while (isActive) {
                delay(30_000)
                val (code, error) = ping()
                if (code == 401) { onSessionLost(error); break }
                // only a 401 ends the session
            }
        }
    }

    /** Returns (httpCode, errorBody-string?) — code 0 means no network. */
    private suspend fun ping(): Pair<Int, String?> = try {
        val r = ApiClient.api.ping()
        // The error body is only read for failing responses; a success returns null as the error.
        r.code() to if (r.isSuccessful) null else errorOf(r)?.error
    } catch (_: IOException) { 0 to null }

    /**
     * Only the token is cleared; a stored email and PIN stay for the next boot.
     */
    private fun onSessionLost(error: String?) {
        heartbeat?.cancel()
        store.token = null; ApiClient.token = null
        stage.value = when (error) {
            "pin_expired" -> Stage.NeedPin(error = "Your membership has expired. Please email contact@members.example.")
            "account_revoked" -> Stage.NeedPin(error = "This account has been disabled.")
            else -> Stage.Displaced
        }
    }

    private fun errorOf(resp: Response<*>?): ErrorBody? =
        resp?.errorBody()?.string()?.let { runCatching { ApiClient.json.decodeFromString<ErrorBody>(it) }.getOrNull() }

    private fun endSessionAsync(tok: String) {
        // A plain thread lets signOut return at once; any failure is ignored, as the local session
        // is already gone.
        Thread {
            runCatching {
                ApiClient.client.newCall(
                    Request.Builder().url(ApiClient.base + "api/session/end").header("Authorization", "Bearer $tok")
                        .post(ByteArray(0).toRequestBody()).build()
                ).execute().close()
            }
        }.start()
    }

    // ── favourites / recents ─────────────────────────────────

    fun toggleFavChannel(id: Int) {
        // Adds the id if absent, removes it if present, then persists the result.
        val next = if (id in favChannels.value) favChannels.value - id else favChannels.value + id
        favChannels.value = next; local.favChannels = next
    }

    fun toggleFavTitle(id: Int) {
        val next = if (id in favTitles.value) favTitles.value - id else favTitles.value + id
        favTitles.value = next; local.favTitles = next
    }

    /**
     * Only movies and episodes have saved positions; anything else starts at 0.
     */
    fun resumeFor(req: PlayRequest): Long {
        val key = when (req) {
            is PlayRequest.Movie -> "m${req.sourceId}"
            is PlayRequest.Episode -> "e${req.episodeId}"
            else -> return 0L
        }
        return recents.value.firstOrNull { it.key == key }?.pos ?: 0L
    }

    fun saveProgress(req: PlayRequest, pos: Long, dur: Long) {
        val key: String; val id: Int; val kind: String; val title: String; val poster: String?
        when (req) {
            is PlayRequest.Movie -> { key = "m${req.sourceId}"; id = req.sourceId; kind = "movie"; title = req.name; poster = req.poster }
            is PlayRequest.Episode -> { key = "e${req.episodeId}"; id = req.episodeId; kind = "episode"; title = req.name; poster = req.poster }
            else -> return
        }
        val entry = Recent(key, kind, id, title, poster, pos, dur, System.currentTimeMillis())
        val rest = recents.value.filter { it.key != key }
        // Watching counts as finished in the first 20 s or past 95%. With dur 3,600,000 ms, pos
        // 3,500,000 is past the 3,420,000 mark, so the entry is dropped instead of saved.
        val finished = dur > 0 && (pos < 20_000 || pos > dur * 0.95)
        // The updated entry goes to the front, and the list keeps at most 20 items.
        val next = (if (finished) rest else listOf(entry) + rest).take(20)
        recents.value = next; local.recents = next
    }

    fun removeRecent(key: String) {
        val next = recents.value.filter { it.key != key }
        recents.value = next; local.recents = next
    }

    // ── events / reminders ───────────────────────────────────

    fun loadEvents() {
        viewModelScope.launch {
            val list = try { ApiClient.api.events() } catch (_: Exception) { return@launch }
            events.value = list
            val ids = list.map { it.id }.toSet()
            // Reminders are scheduled again for every event still on the list.
            list.filter { it.id in reminded.value }.forEach { Reminders.schedule(getApplication(), it) }
            // Reminders whose event is gone are cancelled. With reminded {1,2,3} and event ids
            // {2,3,4}, ids 2 and 3 are scheduled, 1 is cancelled and the set becomes {2,3}.
            val pruned = reminded.value.filter { it in ids }.toSet()
            (reminded.value - pruned).forEach { Reminders.cancel(getApplication(), it) }
            // Persisted only when something was pruned.
            if (pruned != reminded.value) { reminded.value = pruned; local.reminded = pruned }
        }
    }

    fun toggleReminder(e: EventItem) {
        val on = e.id !in reminded.value
        // Updates the set and storage first, then schedules or cancels the system reminder to
        // match.
        reminded.value = if (on) reminded.value + e.id else reminded.value - e.id
        local.reminded = reminded.value
        if (on) Reminders.schedule(getApplication(), e) else Reminders.cancel(getApplication(), e.id)
    }

    // ── updates ──────────────────────────────────────────────

    fun installUpdate() {
        val info = update.value ?: return
        viewModelScope.launch {
            // Progress starts at 0 so the UI shows the download at once, and it goes back to null
            // when the download ends.
            updateProgress.value = 0
            val file = Updater.download(getApplication(), info) { updateProgress.value = it }
            updateProgress.value = null
            // Keeps the update info with an error message so the user can try again.
            if (file == null) { update.value = info.copy(error = "The download failed. Please try again."); return@launch }
            Updater.install(getApplication(), file)
        }
    }
}
