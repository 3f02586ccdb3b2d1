package app.vod

import java.util.Locale
import tv.milanex.core.content.VodItem

class VodItemComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return when (kind) {
            0 -> compareValues((p2 as VodItem).added, (p1 as VodItem).added)
            1 -> compareValues((p2 as VodItem).added, (p1 as VodItem).added)
            2 -> compareValues((p1 as VodItem).name.lowercase(Locale.ROOT), (p2 as VodItem).name.lowercase(Locale.ROOT))
            else -> compareValues((p2 as VodItem).rating?.toDoubleOrNull() ?: 0.0, (p1 as VodItem).rating?.toDoubleOrNull() ?: 0.0)
        }
    }
}
