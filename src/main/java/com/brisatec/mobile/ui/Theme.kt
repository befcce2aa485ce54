/*
 * Defines a shared dark palette, maps it onto a Material 3 color scheme that ShiaTheme applies to
 * its content, and builds two clickable composables from the same colors. Chip draws a rounded
 * label whose fill, border and text switch to gold when selected. Tile stacks an artwork area
 * above a title inside a bordered card, then layers an optional progress bar over the artwork's
 * bottom edge and an optional favorite button over the card's top-right corner.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Shared dark palette.
val Gold = Color(0xFFE3B54C)
val Teal = Color(0xFF2EC4D6)
val Bg = Color(0xFF04181C)
val Panel = Color(0xFF0C3138)
val Line = Color(0xFF1C4A52)
val Muted = Color(0xFF9BBCB8)
val Ink = Color(0xFFEAF4F1)
val Bad = Color(0xFFFF8F8F)

/**
 * Assigns the palette to Material color roles, so components that read MaterialTheme.colorScheme
 * use the same colors as code that references the top-level values directly.
 */
private val Scheme = darkColorScheme(
    primary = Gold, onPrimary = Color(0xFF241A02),
    secondary = Teal, onSecondary = Bg,
    background = Bg, onBackground = Ink, surface = Panel,
    onSurface = Ink, surfaceVariant = Panel, onSurfaceVariant = Muted,
    error = Bad, outline = Line,
)

@Composable
fun ShiaTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = Scheme, content = content)

/** Pill-shaped selectable chip. */
@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    // An integer argument here is a percentage, so 50 rounds each end by half the chip's height
    // and gives a full pill at any size.
    val shape = RoundedCornerShape(50)
    Box(
        Modifier
            .clip(shape)
            .background(if (selected) Gold.copy(0.18f) else Panel)
            .border(1.dp, if (selected) Gold else Line, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) {
        Text(label, color = if (selected) Gold else Ink, fontSize = 14.sp)
    }
}

/** Poster/landscape tile with an optional gold progress bar and an optional favorite star. */
@Composable
fun Tile(
    title: String,
    imageUrl: String?,
    wide: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fav: Boolean? = null,
    onFav: (() -> Unit)? = null,
    progress: Float? = null,
    icon: String? = null,
) {
    val shape = RoundedCornerShape(12.dp)
    // The star sits in this outer Box as a sibling drawn after the card, so it appears on top and
    // takes its own taps for onFav instead of onClick.
    Box(modifier) {
        Column(
            Modifier
                .clip(shape)
                .background(Panel)
                .border(1.dp, Line, shape)
                .clickable(onClick = onClick),
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (wide) 1.6f else 0.68f)
                    .background(Color(0xFF08262C)),
                contentAlignment = Alignment.Center,
            ) {
                // A null or blank URL shows the title in muted text as a placeholder.
                if (!imageUrl.isNullOrBlank()) {
                    // Wide art is padded and fitted inside the tile; posters are cropped to fill it.
                    val artPadding = if (wide) Modifier.fillMaxSize().padding(12.dp) else Modifier.fillMaxSize()
                    AsyncImage(imageUrl, title, artPadding,
                        contentScale = if (wide) ContentScale.Fit else ContentScale.Crop)
                } else {
                    Text(title, Modifier.padding(8.dp), color = Muted,
                        fontSize = 12.sp, textAlign = TextAlign.Center)
                }
                if (progress != null) {
                    // The track spans the full width in the outline color, and the gold fill is
                    // drawn over it.
                    Box(Modifier.align(Alignment.BottomStart)
                        .fillMaxWidth().height(4.dp).background(Line)) {
                        // Clamping keeps the fill inside the track, so 1.4 fills it completely,
                        // -0.2 leaves it empty, and 0.25 fills a quarter of it.
                        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight().background(Gold))
                    }
                }
            }
            Text(title, Modifier.padding(8.dp), color = Ink, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 2,
                overflow = TextOverflow.Ellipsis)
        }
        // The button appears only when both the state and its handler are given.
        if (fav != null && onFav != null) {
            Box(
                Modifier.align(Alignment.TopEnd).padding(6.dp)
                    .clip(CircleShape)
                    .background(Color(0xAA000000))
                    .clickable(onClick = onFav)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
            ) {
                // A supplied icon replaces the star glyph whatever fav is.
                Text(icon ?: (if (fav) "★" else "☆"), color = Gold, fontSize = 18.sp)
            }
        }
    }
}
