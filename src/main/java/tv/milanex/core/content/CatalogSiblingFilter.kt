/*
 * Accepts same-prefix catalog files other than the one named by excludeFile.
 */
package tv.milanex.core.content

import java.io.File
import java.io.FileFilter

class CatalogSiblingFilter(
    val excludeFile: File,
    val prefix: String,
) : FileFilter {
    override fun accept(f: File) =
        f.name.startsWith("catalog_${prefix}_") && f.name != excludeFile.name
}
