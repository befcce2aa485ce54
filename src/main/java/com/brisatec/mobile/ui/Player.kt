/*
 * Plays a resolved stream either on a local ExoPlayer or, while a Cast session exists, on a
 * CastPlayer. The shared `active` state always points at whichever player is in use. Changing
 * `request` or bumping `attempt` resolves the URL again and reloads it. Player errors bump
 * `attempt` up to twice, and reaching READY resets the error count. Progress is reported every 10
 * seconds and once more on disposal, always from `active`. Disposal releases both players and
 * clears the PiP flags.
 */
package com.brisatec.mobile.ui

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.cast.CastPlayer
import androidx.media3.cast.SessionAvailabilityListener
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.brisatec.mobile.MainActivity
import com.brisatec.mobile.PipState
import com.brisatec.mobile.R
import kotlinx.coroutines.delay

/**
 * Builds a media item with an explicit MIME type taken from the URL path, ignoring the query and
 * letter case; for example "…/a.MPD?t=1" becomes "…/a.mpd" and maps to DASH. Only the cast paths
 * use it, while the local player loads with MediaItem.fromUri.
 */
internal fun castItem(url: String): MediaItem {
    val b = MediaItem.Builder().setUri(url)
    val p = url.substringBefore('?').lowercase()
    b.setMimeType(when {
        p.endsWith(".m3u8") -> MimeTypes.APPLICATION_M3U8
        p.endsWith(".mp4") -> MimeTypes.VIDEO_MP4
        p.endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
        else -> MimeTypes.APPLICATION_M3U8   // unknown extension → assume HLS
    })
    return b.build()
}

/**
 * Callers supply `resolve`, which may return null when no URL can be found, and
 * `onProgress(position, duration)` in milliseconds; `startMs` is applied only to the first load of
 * non-live content.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(request: PlayRequest, startMs: Long, resolve: suspend (PlayRequest) -> String?,
                 onProgress: (Long, Long) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val config = LocalConfiguration.current
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inPip = PipState.inPip
    // A non-null message shows as centred text and is also one of the two conditions for showing
    // Retry.
    var message by remember { mutableStateOf<String?>("Loading…") }
    // Works only as a reload trigger: each change reruns the load effect, and any value above 0
    // marks a retry.
    var attempt by remember { mutableStateOf(0) }
    // Counts consecutive errors: values 0–2 still allow automatic retries, and 3 or more shows the
    // Retry button.
    var failures by remember { mutableStateOf(0) }
    var sleepMin by remember { mutableStateOf(0) }
    var sleepMenu by remember { mutableStateOf(false) }
    var casting by remember { mutableStateOf(false) }
    // Makes sure `startMs` is used for only one load; later reloads keep the current position or
    // start at 0.
    var firstStart by remember { mutableStateOf(true) }
    // The last resolved URL, kept so a Cast session that appears mid-play can load the same
    // stream.
    var currentUrl by remember { mutableStateOf<String?>(null) }
    val isLive = request is PlayRequest.Live

    // Created once for the life of the composition and released in onDispose.
    val exo = remember { ExoPlayer.Builder(context).build() }
    // CastPlayer needs Google Play services; degrade gracefully if unavailable.
    val cast = remember {
        // A null `cast` hides the cast button and skips every cast branch below.
        runCatching { CastPlayer(CastContext.getSharedInstance(context)) }.getOrNull()
    }
    // Whichever player is currently playing: local or on the TV.
    var active by remember { mutableStateOf<Player>(exo) }

    // Landscape → true immersive fullscreen (edge to edge, no bars), portrait → restored.
    LaunchedEffect(landscape) {
        // When the context is not an Activity there is no window to change, so orientation changes
        // have no effect on the system bars.
        val w = activity?.window ?: return@LaunchedEffect
        val c = WindowCompat.getInsetsController(w, w.decorView)
        if (landscape) {
            // Hidden bars come back briefly when the user swipes from an edge.
            c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            c.hide(WindowInsetsCompat.Type.systemBars())
        } else c.show(WindowInsetsCompat.Type.systemBars())
    }

    // Resolve + (re)load whenever the source changes; retry re-bumps. Cast session → play on the receiver.
    LaunchedEffect(request, attempt) {
        message = "Loading…"
        val url = resolve(request)
        // A null URL stops here without any automatic retry; failures is set past them so the
        // Retry button shows, and only attempt changes reload.
        if (url == null) { failures = 3; message = "Couldn't start this video. Check your connection and try again."; return@LaunchedEffect }
        currentUrl = url
        // Examples: first load of on-demand content with startMs=90000 starts at 90000; a reload
        // with attempt=1 starts at active.currentPosition; live content always starts at 0.
        val startAt = when {
            firstStart && !isLive -> startMs
            attempt > 0 && !isLive -> active.currentPosition   // retry mid-stream → keep position
            else -> 0L
        }
        firstStart = false
        // The target is chosen at load time: an existing Cast session sends the stream to the
        // receiver, and otherwise the local player plays it.
        if (cast?.isCastSessionAvailable == true) {
            casting = true; active = cast
            cast.setMediaItem(castItem(url), startAt); cast.prepare(); cast.playWhenReady = true
        } else {
            active = exo
            exo.setMediaItem(MediaItem.fromUri(url), startAt); exo.prepare(); exo.playWhenReady = true
        }
    }

    // Save progress every 10s — from whichever player is active (local on-device or on the TV).
    LaunchedEffect(request) {
        if (isLive) return@LaunchedEffect
        while (true) {
            delay(10_000)
            // Reading `active` once means position and duration both come from the same player,
            // even if a Cast switch happens in between.
            val p = active
            // Skips reporting until the player knows a positive duration.
            if (p.duration > 0) onProgress(p.currentPosition, p.duration)
        }
    }

    // Changing the value cancels the pending delay and starts a new one, so choosing 0 cancels the
    // timer; 15 waits 900,000 ms.
    LaunchedEffect(sleepMin) {
        if (sleepMin > 0) {
            delay(sleepMin * 60_000L)
            // Setting sleepMin back to 0 resets the label and reruns this effect, which then does
            // nothing.
            active.pause(); message = "Sleep timer ended. Playback paused."; sleepMin = 0
        }
    }

    DisposableEffect(exo) {
        // The activity can offer PiP only while this screen is shown; onDispose clears the flag
        // again.
        PipState.canPip = true
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                // Post-increment: the first error moves failures 0→1 and the second 1→2, and each
                // reloads; the third moves it to 3 and shows the message, which makes Retry
                // visible.
                if (failures++ < 2) { attempt++; return }
                message = "This stream isn’t playable. Use Retry, or go back and pick another option."
            }
            // Reaching READY clears the count, so the two automatic retries apply to each new run
            // of errors, not once per screen, and clears the "Loading…" line.
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_READY) { failures = 0; message = null } }
        }
        exo.addListener(listener)
        // The same listener is attached to the cast player, so receiver errors and READY states
        // update the count in the same way.
        cast?.addListener(listener)
        cast?.setSessionAvailabilityListener(object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                // If no URL has loaded yet there is nothing to hand over.
                val url = currentUrl ?: return
                // The position is read before `active` changes, so the receiver resumes where
                // local playback was.
                val pos = active.currentPosition
                active = cast; casting = true; exo.pause()
                cast.setMediaItem(castItem(url), if (isLive) 0L else pos)
                cast.prepare(); cast.playWhenReady = true
            }
            // Only switches `active` back; the PlayerView update then rebinds to the local player
            // without reloading it.
            override fun onCastSessionUnavailable() { casting = false; active = exo }
        })
        // Stopping the app pauses local playback, but a stream on the receiver keeps playing.
        val lifeObs = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_STOP && !casting) exo.pause() }
        lifecycle.addObserver(lifeObs)
        onDispose {
            lifecycle.removeObserver(lifeObs)
            // The final progress save runs before release, while the player still reports its
            // position.
            if (!isLive) active.let { p -> if (p.duration > 0) onProgress(p.currentPosition, p.duration) }
            cast?.setSessionAvailabilityListener(null); cast?.removeListener(listener)
            // Both players are unusable after this point; a new composition creates new ones.
            exo.removeListener(listener); exo.release(); cast?.release()
            PipState.canPip = false; PipState.inPip = false
            // On Android 12 and later this turns off automatic PiP entry once the player screen is
            // gone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) activity?.setPictureInPictureParams(
                PictureInPictureParams.Builder().setAutoEnterEnabled(false).build())
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory binds the player once; update rebinds the view whenever `active` changes and
        // hides the controls while in PiP.
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { ctx ->
            PlayerView(ctx).apply {
                player = active; useController = true
                setShowSubtitleButton(true)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }, update = { v -> if (v.player !== active) v.player = active; v.useController = !inPip })

        // While casting, the local view has no video, so this label explains the empty player.
        if (casting && !inPip) Text("Playing on your TV (Chromecast)", color = Color.White, fontSize = 15.sp,
            modifier = Modifier.align(Alignment.Center).padding(24.dp))

        // Brand watermark — top-right, away from the controls.
        if (!inPip) {
            Image(
                painter = painterResource(R.drawable.brand_logo),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(12.dp)
                    .height(22.dp),
                alpha = 0.55f,
            )
        }

        // Fully hidden in PiP — only the video shows in the small window.
        if (!inPip) {
            // Always-available status/error line so the player is never a black, unexplained box.
            message?.let { Text(it, color = Color.White, fontSize = 15.sp, modifier = Modifier.align(Alignment.Center).padding(24.dp)) }

            Row(modifier = Modifier.align(Alignment.TopStart).statusBarsPadding(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("← Back", color = Color.White) }
                // Forcing the orientation changes `landscape`, which reruns the effect that hides
                // or shows the system bars.
                TextButton(onClick = { activity?.requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }) {
                    Text(if (landscape) "⤡" else "⤢", color = Color.White, fontSize = 18.sp)
                }
                // Retry appears only after the automatic retries are used up or the stream couldn't
                // be resolved (failures is 3 or more). Pressing it restores the full retry budget.
                if (message != null && failures > 2)
                    // Resetting failures restores both automatic retries before the reload that
                    // attempt++ starts.
                    TextButton(onClick = { failures = 0; attempt++ }) { Text("Retry", color = Color.White) }
            }

            Row(modifier = Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = 72.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The MediaRouteButton gets an AppCompat-themed context; if setup throws, the
                // button stays but is not configured.
                if (cast != null) AndroidView(factory = { ctx ->
                    val themed = ContextThemeWrapper(ctx, androidx.appcompat.R.style.Theme_AppCompat)
                    MediaRouteButton(themed).also { runCatching { CastButtonFactory.setUpMediaRouteButton(ctx, it) } }
                }, modifier = Modifier.size(44.dp))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // Only works when the host is MainActivity; otherwise the tap does nothing.
                    TextButton(onClick = { (activity as? MainActivity)?.enterPip() }) { Text("▣ PiP", color = Color.White, fontSize = 14.sp) }
                Box {
                    TextButton(onClick = { sleepMenu = true }) {
                        Text(if (sleepMin == 0) "Sleep timer" else "Sleep: $sleepMin min", color = Gold, fontSize = 14.sp)
                    }
                    DropdownMenu(expanded = sleepMenu, onDismissRequest = { sleepMenu = false }) {
                        // 0 stands for Off and clears any running timer; the other values are
                        // minutes.
                        listOf(0, 15, 30, 60, 90).forEach { m ->
                            DropdownMenuItem(text = { Text(if (m == 0) "Off" else "$m min", color = Muted) },
                                onClick = { sleepMin = m; sleepMenu = false })
                        }
                    }
                }
            }
        }
    }
}
