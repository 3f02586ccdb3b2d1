/*
 * Pairs a media3 track group with a row index and label.
 */
package app.vod

import androidx.media3.common.Tracks

data class OptionItem(val group: Tracks.Group, val index: Int, val label: String) {
    override fun toString(): String = "Opt(group=$group, index=$index, label=$label)"
}
