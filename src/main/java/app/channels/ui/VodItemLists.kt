/*
 * Turns a list of saved movie or series ids into the catalog's items, for the favourites rows of
 * home and of the favourites screen.
 */
package app.channels.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.VodRepository

/** Catalog items for [ids], newest first; hidden and adult items are dropped unless parental control is unlocked. */
@Composable
fun collectVodItems(type: ContentType, ids: List<String>): List<VodItem> {
  val ctx = LocalContext.current
  val catalogState by VodRepository.flowFor(type).collectAsState()
  // Keying on ids.isNotEmpty() rather than ids means the effect reruns only when the list switches
  // between empty and non-empty. catalogState is the value at launch.
  LaunchedEffect(type, ids.isNotEmpty()) {
    if (ids.isNotEmpty() && catalogState !is CatalogReady) VodRepository.load(ctx, type)
  }
  val hiddenIds by LibraryStore.hiddenKeysFlow.collectAsState()
  val adultUnlocked by ParentalControl.pinFlow.collectAsState()
  // The result is recomputed only when the catalog, the ids, the hidden set or the unlock state
  // changes.
  return remember(catalogState, ids, hiddenIds, adultUnlocked) {
    val catalog = (catalogState as? CatalogReady)?.catalog
    val byId = catalog?.items?.associateBy { it.id } ?: emptyMap()
    val adultCategoryIds: Set<String> = if (adultUnlocked) {
      emptySet()
    } else {
      catalog?.categories
        ?.filter { ParentalControl.containsAdultWord(it.name) }
        ?.mapTo(HashSet()) { it.id } ?: emptySet()
    }
    // The ids are reversed so the last id comes first, and ids missing from the catalog are
    // dropped. For example, [a, b, c] with c absent gives [b, a].
    ids.asReversed()
      .mapNotNull { byId[it] }
      .filter { item ->
        adultUnlocked || !(hiddenIds.contains(item.id) || adultCategoryIds.contains(item.categoryId))
      }
  }
}
