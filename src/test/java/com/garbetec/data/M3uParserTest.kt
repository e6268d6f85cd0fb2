/*
 * Unit test of M3uParser.parse on one playlist that mixes attribute spellings, group and option
 * tags, EXTHTTP JSON and a pipe-suffixed User-Agent, checking every field of the channels it
 * returns.
 */
package com.garbetec.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {

    @Test
    fun readsAttributesGroupsHeadersAndNumbersNamelessChannels() {
        val channels = M3uParser.parse(
            """
            #EXTM3U
            #EXTINF:-1 logo="http://l/1.png" group-title="" group="Kids" tvg-name="Toon",
            http://s/1
            #EXTINF:-1 tvg-logo="" group-title="News",Late News
            #EXTGRP:Local
            #EXTVLCOPT:http-user-agent=VlcAgent
            #EXTVLCOPT:http-referrer=http://ref/
            #EXTHTTP:{"Cookie":"c=1","User-Agent":"HttpAgent","X-A":"b"}
            http://s/2
            #EXTINF:-1 group-title="Radio",Dropped
            #EXTVLCOPT:http-user-agent=Lost
            udp://s/3
            http://s/4|User-Agent=PipeAgent
            """.trimIndent(), 7
        )

        // The first EXTINF has nothing after the comma, so tvg-name gives Toon; the URL with no
        // EXTINF of its own is named Channel 3, as the third channel kept.
        assertEquals(listOf("Toon", "Late News", "Channel 3"), channels.map { it.name })
        // An empty group-title falls through to group, EXTGRP replaces the EXTINF group, and a
        // channel with no group gets Uncategorized.
        assertEquals(listOf("Kids", "Local", "Uncategorized"), channels.map { it.groupTitle })
        assertEquals(listOf("http://l/1.png", null, null), channels.map { it.logoUrl })
        assertEquals(listOf("http://s/1", "http://s/2", "http://s/4"), channels.map { it.streamUrl })
        // For the second channel, EXTHTTP's User-Agent wins over EXTVLCOPT's.
        assertEquals(listOf(null, "HttpAgent", "PipeAgent"), channels.map { it.userAgent })
        assertEquals(listOf(null, "c=1", null), channels.map { it.cookie })
        assertEquals(listOf(0, 1, 2), channels.map { it.orderIndex })
        assertEquals(setOf(7), channels.map { it.playlistId }.toSet())
        val headers = JSONObject(channels[1].httpHeaders!!)
        // Cookie and User-Agent move to their own fields, which leaves Referer, taken from
        // http-referrer, and X-A in httpHeaders.
        assertEquals(setOf("Referer", "X-A"), headers.keys().asSequence().toSet())
        assertEquals("http://ref/", headers.getString("Referer"))
        assertEquals(null, channels[2].httpHeaders)
    }
}
