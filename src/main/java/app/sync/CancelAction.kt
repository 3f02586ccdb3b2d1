/*
 * Callback that ignores the Throwable it receives and calls e(null) on its owner; kinds other than
 * 0 first write null for that owner through d_2.h.
 */
package app.sync

import app.sync.d_2

class CancelAction(@JvmField val kind: Int, @JvmField val owner: d_2) : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        when (kind) {
            0 -> owner.e(null)
            else -> {
                // Clear the owner before releasing.
                d_2.h.set(owner, null)
                owner.e(null)
            }
        }
    }
}
