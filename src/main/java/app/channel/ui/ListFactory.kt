/*
 * The lists of the settings pages: the hub's grid of tiles and the rows of the hidden-categories
 * editor. In both, the first item takes the page's focus requester, so the remote starts there.
 */
package app.channel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.browse.TileItem
import app.device2.DeviceState
import app.home.DeviceStatus
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusCard
import prefs.AppPrefs
import tv.milanex.R
import tv.milanex.core.content.Category

/**
 * Holds no state of its own: each function draws from its arguments, and listRows writes only
 * through AppPrefs.toggleHidden when a row is clicked.
 */
object ListFactory {

    /**
     * The [notice] of the last clear action and the device's status line above a grid of 66 dp
     * tiles: an icon (or, without one, the glyph) in a small box, then the title and the value.
     */
    @Composable
    fun tileGrid(items: List<TileItem>, focusRequester: FocusRequester, notice: String?, device: DeviceState?) {
        // No wrapper groups the notice, the status line and the grid, so whatever container the
        // caller places this call in lays them out.
        if (notice != null) Text(notice, color = AppColors.Accent, style = AppTypography.Body)
        // The device argument only decides whether the status line appears; DeviceStatus takes
        // what it shows from DeviceManager.state, not from this value.
        if (device != null) DeviceStatus()
        // Three equal columns with 10 dp gaps both ways; seven tiles, for example, fill rows of
        // three, three and one.
        LazyVerticalGrid(
            GridCells.Fixed(3),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // No key is given, so tiles are identified by position, and a reordered list rebinds
            // each slot to whatever tile now sits there.
            itemsIndexed(items) { index, tile ->
                val modifier = Modifier.fillMaxWidth().height(66.dp)
                // Only the tile at index 0 carries the requester. With an empty list it is
                // attached to no node, and in the lazy grid it stays attached only while that
                // first tile is composed.
                FocusCard(tile.onClick, if (index == 0) modifier.focusRequester(focusRequester) else modifier) {
                    Row(
                        Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier.size(34.dp).background(AppColors.placeholder, RoundedCornerShape(9.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon takes precedence over the glyph and has no content
                            // description, so the label is the only text that describes the tile.
                            if (tile.icon != null) {
                                Icon(tile.icon, null, Modifier.size(20.dp), tint = AppColors.TextSecondary)
                            } else {
                                Text(tile.glyph ?: "", color = AppColors.TextSecondary, style = AppTypography.Label)
                            }
                        }
                        // weight(1f) gives the texts the width left after the 34 dp box and the 12
                        // dp gap, so a long label wraps or is cut there instead of widening the
                        // tile.
                        Column(Modifier.weight(1f)) {
                            Text(stringResource(tile.label), maxLines = 2, overflow = TextOverflow.Ellipsis, style = AppTypography.Label)
                            tile.value?.let { Text(it, color = AppColors.TextSecondary, style = AppTypography.Caption) }
                        }
                    }
                }
            }
        }
    }

    /**
     * One row per category with its name and whether it is hidden; a click hides a shown category
     * or shows a hidden one.
     */
    @Composable
    fun listRows(items: List<Category>, hidden: Set<String>, focusRequester: FocusRequester) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by category id, so ids must be unique, because a lazy list rejects a
            // repeated key.
            itemsIndexed(items, key = { _, category -> category.id }) { index, category ->
                val isHidden = category.id in hidden
                val modifier = Modifier.fillMaxWidth().height(42.dp)
                // The row's hidden look comes from the hidden parameter, not from AppPrefs, so it
                // changes only when the caller recomposes with an updated set.
                FocusCard(
                    { AppPrefs.toggleHidden(category.id) },
                    if (index == 0) modifier.focusRequester(focusRequester) else modifier,
                ) {
                    Row(Modifier.fillMaxSize().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The name takes the width left beside the status label and is cut to one
                        // line, which keeps the status visible at the right.
                        Text(
                            category.name,
                            Modifier.weight(1f),
                            color = if (isHidden) AppColors.TextMuted else AppColors.TextPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.nameStyle,
                        )
                        Text(
                            stringResource(if (isHidden) R.string.hidden else R.string.visible),
                            color = if (isHidden) AppColors.Danger else AppColors.success,
                            style = AppTypography.Caption,
                        )
                    }
                }
            }
        }
    }
}
