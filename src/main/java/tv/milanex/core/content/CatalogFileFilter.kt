/*
 * Accepts files whose names start with the catalog_ prefix.
 */
package tv.milanex.core.content

import java.io.File
import java.io.FileFilter

class CatalogFileFilter : FileFilter {
    override fun accept(f: File) = f.name.startsWith("catalog_")
}
