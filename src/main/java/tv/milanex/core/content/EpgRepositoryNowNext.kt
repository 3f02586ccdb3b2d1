/*
 * Finds the programme airing now and the one that follows it for a channel, reading the EPG on the
 * IO dispatcher.
 */
package tv.milanex.core.content

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Émission en cours + suivante pour une chaîne (une erreur de lecture de l'EPG donne une liste vide).
 */
suspend fun EpgRepository.nowNext(ctx: Context, ch: Channel): Pair<Programme?, Programme?> =
    withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val list = runCatching { EpgRepository.getPrograms(ctx, ch) }
            .getOrDefault(emptyList())
            .filter { it.stop > now }
            .sortedBy { it.start }
        val current = list.firstOrNull { it.start <= now }
        // The next programme starts at or after the current one's end, or after now if nothing is
        // airing. With now at 10:05 and current 10:00–10:30, the first show from 10:30 is chosen.
        val next = list.firstOrNull { it.start >= (current?.stop ?: now) }
        current to next
    }
