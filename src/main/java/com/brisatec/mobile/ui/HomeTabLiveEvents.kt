/*
 * Renders a titled horizontal row of event cards inside a lazy list item. Each event is judged
 * live or upcoming by comparing the caller-supplied now with its start time. A live event whose
 * channel appears in home.channels gets a Watch button that passes that channel's id and name to
 * onPlayChannel. An upcoming event gets a reminder button styled by whether its id is in reminded,
 * and both styles call onRemind. Nothing is stored here, so every choice comes from the
 * parameters.
 */
package com.brisatec.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisatec.mobile.data.EventItem
import com.brisatec.mobile.data.HomeResponse

@Composable
internal fun LazyItemScope.HomeTabLiveEvents(
    pad: PaddingValues,
    gap: Arrangement.HorizontalOrVertical,
    events: List<EventItem>,
    now: Long,
    home: HomeResponse,
    onPlayChannel: (Int, String) -> Unit,
    reminded: Set<Int>,
    onRemind: (EventItem) -> Unit
) {
    SectionTitle("Live events")
    LazyRow(
      contentPadding = pad,
      horizontalArrangement = gap
    ) {
      // Keying by id keeps each card's identity across recompositions, so ids must be unique
      // within events, because lazy layouts reject duplicate keys.
      items(
                    events,
                    key = { it.id })
                { e ->
                    val live = now >= e.start_ts
                    Column(
                        modifier = Modifier
                            .width(220.dp)
                            .background(Panel)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Live events use Bad and upcoming ones use Teal.
                        Text(
                            whenText(e, now),
                            color = if (live) Bad else Teal,
                            fontSize = 13.sp
                        )
                        Text(e.title, color = Ink, fontSize = 15.sp, maxLines = 2)
                        // The description line appears only when it is present and not blank.
                        e.description?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                it,
                                color = Muted,
                                fontSize = 12.sp,
                                maxLines = 2
                            )
                        }
                        // A live event with no channel_id gets no button at all, since neither
                        // branch matches.
                        if (live && e.channel_id != null) {
                            // If the channel id is not listed in home.channels, no Watch button is
                            // shown.
                            val ch = home.channels.find { it.id == e.channel_id }
                            if (ch != null) {
                                Button(
                                    onClick = { onPlayChannel(ch.id, ch.name) }
                                ) { Text("Watch") }
                            }
                        } else if (!live) {
                            // Both buttons call onRemind, so whether a second tap clears the
                            // reminder is up to the caller.
                            if (e.id in reminded) {
                                OutlinedButton(onClick = { onRemind(e) }) { Text("Reminding ✓") }
                            } else {
                                Button(
                                    onClick = { onRemind(e) }
                                ) { Text("Remind me") }
                            }
                        }
                    }
                }
    }
}
