/*
 * Persists one catalog object per kind as a gzipped Java-serialized file whose name comes from the
 * current source. A source change therefore points at a new file, and the next write of that kind
 * deletes the old ones; all failures are swallowed.
 */
package tv.milanex.core.content

import android.content.Context
import prefs.AppPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Last-good catalog, persisted as a gzipped serialized object in the cache
 *  directory. The file name is keyed by the catalog kind and the source. */
internal object CatalogCache {

    private fun cacheFile(context: Context, kind: String): File? {
        // With no source there is no file: reads give null and writes do nothing.
        val key = (ContentUtils.loadSource(context)?.toString() ?: return null) + "1"
        // Reading the hash as unsigned keeps the hex free of a minus sign, so -1 becomes ffffffff.
        val hash = key.hashCode().toUInt().toString(16)
        return File(context.cacheDir, "catalog_${kind}_$hash.bin")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : java.io.Serializable> readCache(ctx: Context, kind: String): T? = runCatching {
        val f = cacheFile(ctx, kind)?.takeIf { it.exists() } ?: return null
        ObjectInputStream(GZIPInputStream(f.inputStream().buffered(65536))).use { it.readObject() as T }
    }.getOrNull()

    fun writeCache(ctx: Context, kind: String, value: java.io.Serializable) {
        runCatching {
            val f = cacheFile(ctx, kind) ?: return
            // Drop older files of the same kind (e.g. from another source).
            ctx.cacheDir.listFiles { file -> file.name.startsWith("catalog_$kind") && file != f }
                ?.forEach { it.delete() }
            // The target is only ever replaced by a fully written temp file and is never written
            // into directly.
            val tmp = File(f.path + ".tmp")
            ObjectOutputStream(GZIPOutputStream(tmp.outputStream().buffered(65536))).use { it.writeObject(value) }
            tmp.renameTo(f)
        }
    }

    /** Deletes every cached catalog file. */
    fun reset() {
        AppPrefs.appContext?.cacheDir?.listFiles(CatalogFileFilter())?.forEach { it.delete() }
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
