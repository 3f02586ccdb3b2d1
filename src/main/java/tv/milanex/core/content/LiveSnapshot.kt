package tv.milanex.core.content

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Snapshot serializável do estado live (canais + VOD).
 */
class LiveSnapshot(
    val catalog: LiveCatalog,
    val vod: ArrayList<Channel>,
    val vodCats: HashMap<String, String>,
) : Serializable
