/*
 * Hosts the app's only activity and the Compose root that shows one screen at a time from the view
 * model's stage. Root collects the AppViewModel state flows and keeps its own navigation state:
 * the current play request, the opened title id and that title's loaded detail. It shows a splash
 * until both a two-second timer and loading have finished. It then shows sign-in, a message
 * screen, or, when Ready, the player, detail or browse screen, in that order of priority. Screen
 * callbacks either call the view model or set that local state, and the activity enters
 * picture-in-picture when the user leaves, recording the mode in PipState.inPip.
 */
package com.brisatec.mobile

import android.Manifest
import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.brisatec.mobile.data.TitleDetail
import com.brisatec.mobile.ui.BrowseScreen
import com.brisatec.mobile.ui.DetailScreen
import com.brisatec.mobile.ui.PlayRequest
import com.brisatec.mobile.ui.PlayerScreen
import com.brisatec.mobile.ui.ShiaTheme
import com.brisatec.mobile.ui.SignInScreen
import com.brisatec.mobile.ui.Bg
import com.brisatec.mobile.ui.Gold
import com.brisatec.mobile.ui.Ink
import com.brisatec.mobile.ui.Muted
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Full-screen centred notice with a title, a body and one filled button. A second, outlined button
 * appears only when second is non-null; it is given as a label and action pair.
 */
@Composable
private fun Message(title: String, body: String, button: String, onClick: () -> Unit, second: Pair<String, () -> Unit>? = null) {
    Column(
        Modifier.fillMaxSize().background(Bg).padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, fontSize = 22.sp, color = Ink)
        Text(body, fontSize = 15.sp, color = Muted)
        Button(onClick) { Text(button) }
        if (second != null) OutlinedButton(second.second) { Text(second.first) }
    }
}

@Composable
fun Root(vm: AppViewModel) {
    // Each collected flow recomposes Root whenever it emits, so every screen below always draws
    // the view model's latest values.
    val stage by vm.stage.collectAsState()
    val home by vm.home.collectAsState()
    val catalog by vm.catalog.collectAsState()
    val config by vm.config.collectAsState()
    val update by vm.update.collectAsState()
    val progress by vm.updateProgress.collectAsState()
    val favChannels by vm.favChannels.collectAsState()
    val favTitles by vm.favTitles.collectAsState()
    val recents by vm.recents.collectAsState()
    val events by vm.events.collectAsState()
    val reminded by vm.reminded.collectAsState()
    val scope = rememberCoroutineScope()
    // The permission result is ignored, so toggleReminder runs whether the user grants or denies
    // notifications.
    val askNotify = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // These three are held with remember rather than rememberSaveable, so they reset to null when
    // the activity is recreated, unlike splashDone.
    var playing by remember { mutableStateOf<PlayRequest?>(null) }
    var openId by remember { mutableStateOf<Int?>(null) }
    var detail by remember { mutableStateOf<TitleDetail?>(null) }

    // Clearing detail first keeps DetailScreen from showing the previous title while the new one
    // loads. Each change of openId restarts the effect and cancels the earlier load.
    LaunchedEffect(openId) { detail = null; openId?.let { detail = vm.titleDetail(it) } }
    // Leaving Ready, for example on sign-out or displacement, drops the player and detail, so the
    // next Ready starts at browse.
    LaunchedEffect(stage) { if (stage !is Stage.Ready) { playing = null; openId = null } }

    // Saved across recreation, so the two-second minimum splash runs only once per session, not
    // again after a rotation.
    var splashDone by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) { if (!splashDone) { delay(2000); splashDone = true } }

    // The splash lasts for whichever is longer, the timer or loading. If loading ends at 500 ms
    // the splash stays until 2000 ms; if it ends at 3000 ms the splash stays until 3000 ms.
    if (!splashDone || stage is Stage.Loading) {
        Box(Modifier.fillMaxSize().background(Bg), contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(R.drawable.splash_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.brand_logo),
                    contentDescription = "Shia TV Box",
                    modifier = Modifier.width(280.dp),
                )
                CircularProgressIndicator(color = Gold)
            }
        }
        // The early return keeps the stage screens below from drawing on top of the splash.
        return
    }

    // Displaced, InUse and Failed all retry through vm.boot(); Loading draws nothing here because
    // the splash branch above already handled it.
    when (val s = stage) {
        is Stage.NeedPin -> SignInScreen(
            s, vm.savedContact,
            requestPin = { vm.requestPin(it) },
            submitPin = { contact, pin, remember -> vm.submitPin(contact, pin, remember) },
        )
        is Stage.Loading -> { /* splash already shown above */ }
        is Stage.Displaced -> Message(
            "Signed out",
            "Your account was opened on another screen, so this phone was signed out. Only one screen can watch at a time.",
            "Sign in again",
            onClick = { vm.boot() },
        )
        is Stage.InUse -> Message(
            "Already watching",
            "This account is being used on ${s.platform}. Only one screen can watch at a time. Close it there, then try again.",
            "Try again",
            onClick = { vm.boot() },
        )
        is Stage.Failed -> Message("Problem", s.message, "Try again", onClick = { vm.boot() })
        is Stage.Ready -> {
            // Copying the delegated state into locals lets the null checks below narrow their
            // types.
            val p = playing
            val h = home
            // Back closes the player first, and otherwise the detail. At browse the handler is
            // disabled, so the system handles back as usual.
            BackHandler(enabled = p != null || openId != null) {
                if (p != null) playing = null else openId = null
            }
            // The player wins over the detail screen, and openId is kept, so closing the player
            // lands back on the same title.
            if (p != null) {
                // Keyed on the request, the resume position is read once when playback starts;
                // progress saved during play does not move the starting point.
                val resume = remember(p) { vm.resumeFor(p) }
                // resolve maps each request kind to its URL lookup: channel id, movie source id or
                // episode id. onProgress reports position and duration against the same request.
                PlayerScreen(
                    p, resume,
                    resolve = { req -> when (req) { is PlayRequest.Live -> vm.channelUrl(req.id); is PlayRequest.Movie -> vm.sourceUrl(req.sourceId); is PlayRequest.Episode -> vm.episodeUrl(req.episodeId) } },
                    onProgress = { pos, dur -> vm.saveProgress(p, pos, dur) },
                    onBack = { playing = null },
                )
            } else if (openId != null) {
                // detail is null until titleDetail returns, so DetailScreen must handle a missing
                // title.
                DetailScreen(
                    detail, favTitles.contains(openId),
                    onFav = { openId?.let { vm.toggleFavTitle(it) } },
                    onBack = { openId = null },
                    onPlaySource = { sid, name, poster -> playing = PlayRequest.Movie(sid, name, poster) },
                    onPlayEpisode = { eid, ename, poster -> playing = PlayRequest.Episode(eid, ename, poster) },
                )
            } else if (h != null) {
                // Browse needs home loaded; while home is null, Ready draws nothing. For a recent
                // item of kind "movie", r.id is treated as a source id, and for any other kind as
                // an episode id.
                BrowseScreen(
                    h, catalog, config, update, progress, favChannels, favTitles, recents, events, reminded,
                    onNeedCatalog = { scope.launch { vm.loadCatalog() } },
                    onPlayChannel = { id, name -> playing = PlayRequest.Live(id, name) },
                    onOpenTitle = { id -> openId = id },
                    onFavChannel = { id -> vm.toggleFavChannel(id) },
                    onResume = { r ->
                        playing = if (r.kind == "movie") PlayRequest.Movie(r.id, r.name, r.poster)
                        else PlayRequest.Episode(r.id, r.name, r.poster)
                    },
                    onRemoveRecent = { key -> vm.removeRecent(key) },
                    onRemind = { e ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !reminded.contains(e.id)) {
                            // The permission is asked only on Android 13 or later, and only when
                            // the reminder is being turned on, meaning its id is not yet in
                            // reminded.
                            askNotify.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                        vm.toggleReminder(e)
                    },
                    onUpdate = { vm.installUpdate() },
                    onSignOut = { vm.signOut() },
                )
            }
        }
    }
}

/** The app's start: the splash screen, then Root. */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps the same view model across configuration changes, so state flows survive
     * a rotation.
     */
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires installSplashScreen before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent { ShiaTheme { Root(vm) } }
    }

    /** Picture-in-picture (16:9), while the player is open. */
    fun enterPip() {
        // The picture-in-picture builder exists only from API 26 (O). PipState.canPip must also be
        // set, so leaving the app without the player open does nothing.
        if (PipState.canPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
    }

    // Leaving the app (home button, another app) with the player open continues in PiP.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // The home button or a switch to another app triggers this hint, which tries to enter
        // picture-in-picture.
        enterPip()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Mirrors the system's picture-in-picture mode into PipState.inPip, whether entering or
        // leaving, so other code can read the current mode.
        PipState.inPip = isInPictureInPictureMode
    }
}
