/*
 * Turns M3U playlist text into an ordered list of ChannelEntity rows that all carry the given
 * playlistId. parse reads the lines once and keeps per-entry state: title, logo, category, user
 * agent, cookie and extra headers. Tag lines fill that state, and the next line that is not a tag
 * uses it. After every such line the state is cleared, even if its URL is rejected, so a tag never
 * carries into the following entry. parseAttribute pulls key=value pairs out of EXTINF lines.
 */
package com.garbetec.data

import java.io.BufferedReader
import java.io.StringReader
import org.json.JSONObject

object M3uParser {

    /**
     * Parse an M3U playlist string into a list of ChannelEntity.
     * Supports EXTINF, tvg-logo, group-title, EXTGRP, VLC & EXTHTTP headers.
     */
    fun parse(m3uContent: String, playlistId: Int): List<ChannelEntity> {
        val channels = mutableListOf<ChannelEntity>()

        // BufferedReader splits on \n, \r or \r\n, so playlists with CRLF line endings parse the
        // same way.
        val lines = BufferedReader(StringReader(m3uContent)).lineSequence().toList()

        // Per-entry state: it is set by the tags above a URL line and cleared right after that URL
        // line.
        var currentTitle = ""
        var currentLogo: String? = null
        var currentCategory = "Uncategorized"
        var currentUserAgent: String? = null
        var currentCookie: String? = null
        var currentHttpHeaders: JSONObject? = null
        // Records whether the current entry had an EXTINF line; bare URLs without one get a
        // numbered fallback name instead.
        var hasExtInf = false

        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue

            if (trimmed.startsWith("#EXTINF:")) {
                hasExtInf = true
                
                currentLogo = parseAttribute(trimmed, "tvg-logo")
                if (currentLogo == null) {
                    currentLogo = parseAttribute(trimmed, "logo")
                }

                var groupTitle = parseAttribute(trimmed, "group-title")
                if (groupTitle == null) {
                    groupTitle = parseAttribute(trimmed, "group")
                }
                // An EXTINF line with no group resets the category to Uncategorized, so an EXTGRP
                // line only takes effect when it comes after the EXTINF line.
                currentCategory = groupTitle ?: "Uncategorized"

                // The title is the text after the last comma, e.g. `#EXTINF:-1
                // tvg-logo="a.png",News One` gives "News One", while `...,A, B` gives "B".
                val lastCommaIdx = trimmed.lastIndexOf(',')
                // A missing comma or a trailing comma falls back to tvg-name.
                if (lastCommaIdx != -1 && lastCommaIdx < trimmed.length - 1) {
                    currentTitle = trimmed.substring(lastCommaIdx + 1).trim()
                } else {
                    currentTitle = parseAttribute(trimmed, "tvg-name") ?: "Unknown Channel"
                }
                // The text after the comma may be whitespace only, which trims to empty.
                if (currentTitle.isEmpty()) {
                    currentTitle = "Unknown Channel"
                }
            } else if (trimmed.startsWith("#EXTGRP:")) {
                val grp = trimmed.substringAfter("#EXTGRP:").trim()
                // An empty EXTGRP keeps the previous category.
                if (grp.isNotEmpty()) {
                    currentCategory = grp
                }
            } else if (trimmed.startsWith("#EXTVLCOPT:http-user-agent=")) {
                // EXTVLCOPT and EXTHTTP both set the user agent, and whichever line comes later
                // wins.
                currentUserAgent = trimmed.substringAfter("#EXTVLCOPT:http-user-agent=").trim()
            } else if (trimmed.startsWith("#EXTVLCOPT:http-referrer=")) {
                val referer = trimmed.substringAfter("#EXTVLCOPT:http-referrer=").trim()
                // The header object is created lazily, so that entries without extra headers store
                // null.
                currentHttpHeaders = currentHttpHeaders ?: JSONObject()
                currentHttpHeaders.put("Referer", referer)
            } else if (trimmed.startsWith("#EXTHTTP:")) {
                val json = trimmed.substringAfter("#EXTHTTP:").trim()
                try {
                    val obj = JSONObject(json)
                    currentHttpHeaders = currentHttpHeaders ?: JSONObject()
                    val iterator = obj.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val value = obj.getString(key)
                        // Keys are compared case-insensitively; cookie and User-Agent go to their
                        // own fields and every other key goes into the header JSON.
                        if (key.equals("cookie", ignoreCase = true)) {
                            currentCookie = value
                        } else if (key.equals("User-Agent", ignoreCase = true)) {
                            currentUserAgent = value
                        } else {
                            currentHttpHeaders.put(key, value)
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON: try to pull out just the cookie
                    if (json.contains("\"cookie\"")) {
                        // This path is reached only when the exact lowercase key "cookie" appears
                        // in quotes; the + in the pattern means an empty value is not taken.
                        val cookieRegex = """"cookie"\s*:\s*"([^"]+)"""".toRegex(RegexOption.IGNORE_CASE)
                        val match = cookieRegex.find(json)
                        if (match != null && match.groupValues.size > 1) {
                            currentCookie = match.groupValues[1]
                        }
                    }
                }
            } else if (trimmed.startsWith("#")) {
                // Skip other tags
            } else {
                var streamUrl = trimmed
                if (streamUrl.contains("|User-Agent=")) {
                    val split = streamUrl.split("|User-Agent=")
                    streamUrl = split[0]
                    if (currentUserAgent == null && split.size > 1) {
                        currentUserAgent = split[1].trim()
                    }
                }

                // Only these four schemes produce a channel; any other line is dropped without a
                // row being added.
                val isValidUrl = streamUrl.startsWith("http://") || streamUrl.startsWith("https://") ||
                        streamUrl.startsWith("rtmp://") || streamUrl.startsWith("rtsp://")

                if (isValidUrl) {
                    // orderIndex is read before the add, so it is 0-based; a bare URL added third
                    // gets the name "Channel 3". Headers are stored as a JSON string only when at
                    // least one header is present.
                    channels.add(
                        ChannelEntity(
                            playlistId = playlistId,
                            name = if (hasExtInf && currentTitle.isNotEmpty()) currentTitle else "Channel ${channels.size + 1}",
                            logoUrl = currentLogo,
                            streamUrl = streamUrl,
                            groupTitle = currentCategory,
                            userAgent = currentUserAgent,
                            cookie = currentCookie,
                            httpHeaders = if (currentHttpHeaders != null && currentHttpHeaders.length() > 0) currentHttpHeaders.toString() else null,
                            isFavorite = false,
                            orderIndex = channels.size
                        )
                    )
                }

                // Reset for next item
                currentTitle = ""
                // This reset also runs when the URL was rejected, so the tags placed above an
                // unsupported line are discarded.
                currentLogo = null
                currentCategory = "Uncategorized"
                currentUserAgent = null
                currentCookie = null
                currentHttpHeaders = null
                hasExtInf = false
            }
        }

        return channels
    }

    /**
     * The quoted form is tried first so values with spaces survive; an unquoted value ends at
     * whitespace, a comma or a quote, so an empty quoted value counts as absent. attributeName
     * goes into the regex unescaped.
     */
    private fun parseAttribute(line: String, attributeName: String): String? {
        val patterns = listOf(
            """$attributeName="([^"]*)"""",
            """$attributeName=([^\s,"]*)"""
        )
        for (pattern in patterns) {
            val regex = pattern.toRegex(RegexOption.IGNORE_CASE)
            val matchResult = regex.find(line)
            if (matchResult != null && matchResult.groupValues.size > 1) {
                val value = matchResult.groupValues[1].trim()
                // If a pattern gives an empty value, the next pattern is tried; if both are empty,
                // the result is null.
                if (value.isNotEmpty()) return value
            }
        }
        return null
    }
}
