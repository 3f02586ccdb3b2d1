/*
 * The M3U rules the live catalogs rest on: tvg-* attributes, groups (group-title, #EXTGRP, the
 * first of several, "no group" names), the title after the first unquoted comma, per-entry
 * player options, and duplicates by URL and by name within a group.
 */
package tv.milanex.core.content

import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelParserTest {
    private val m3u = """
        #EXTM3U url-tvg="http://epg/guide.xml.gz"
        #EXTINF:-1 tvg-id="one.tv" tvg-name="One" tvg-logo="http://l/1.png" tvg-chno="7" group-title="News;World",One HD
        http://s/1.ts
        #EXTINF:-1 tvg-name="Two, the channel" group-title="none",
        #EXTVLCOPT:http-user-agent=Box/1
        #EXTVLCOPT:http-referrer=http://ref/
        http://s/2.ts
        #EXTINF:-1,Three
        #EXTGRP:Music
        http://s/3.ts
        #EXTINF:-1 group-title="News",One  HD
        http://s/4.ts
        #EXTINF:-1 group-title="Music",Copy of three
        http://s/3.ts
    """.trimIndent()

    @Test fun attributesGroupsAndDuplicates() {
        val c = ChannelParser.parse(m3u.lineSequence(), "free", "Other")
        assertEquals("http://epg/guide.xml.gz", c.epgUrl)
        assertEquals(listOf("free:News" to "News", "__other__" to "Other", "free:Music" to "Music"), c.categories.map { it.id to it.name })
        val (one, two, three) = c.channels.also { assertEquals(3, it.size) }
        assertEquals(listOf("free:0", "One HD", "free:News", 7, "one.tv", "http://l/1.png"),
            listOf(one.id, one.name, one.categoryId, one.number, one.epgId, one.logo))
        assertEquals(listOf("Two, the channel", "__other__", 2, "Box/1", "http://ref/"),
            listOf(two.name, two.categoryId, two.number, two.userAgent, two.referrer))
        assertEquals("Three" to "free:Music", three.name to three.categoryId)
    }
}
