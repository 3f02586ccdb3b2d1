/*
 * Orders VodItems by kind: kinds 0 and 1 by descending added value, kind 2 by name ignoring case
 * under the root locale, and any other kind by numeric rating, highest first, with missing or
 * non-numeric ratings counted as 0.0.
 */
package app.vod

import java.util.Locale
import tv.milanex.core.content.VodItem

class VodItemComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        return when (kind) {
            0 -> compareValues((second as VodItem).added, (first as VodItem).added)
            1 -> compareValues((second as VodItem).added, (first as VodItem).added)
            2 -> compareValues((first as VodItem).name.lowercase(Locale.ROOT), (second as VodItem).name.lowercase(Locale.ROOT))
            else -> compareValues((second as VodItem).rating?.toDoubleOrNull() ?: 0.0, (first as VodItem).rating?.toDoubleOrNull() ?: 0.0)
        }
    }
}
