/*
 * The process-wide coroutine scope for work that outlives a screen, such as background reloads.
 */
package tv.milanex.core.content

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
