package app.render.model

import app.ui.util.toJSONArray
import app.ui.util.toJsonObjectList
import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONObject

/**
 * associates session keys with video ids through their video hashes
 */
data class SessionToVidTable(var sessionHashes: MutableList<SessionToVidHash>?) : JsonSerializable {

    companion object PARSER : JsonConverter<SessionToVidTable> {
        override fun convert(json: JSONObject): SessionToVidTable {
            val hashes = json.optJSONArray("sessionHashes")
                    ?.toJsonObjectList()
                    ?.map {
                        SessionToVidHash.PARSER.convert(it)
                    }

            return SessionToVidTable(hashes?.toMutableList())
        }

    }

    /**
     * Returns the vid from any entry sharing this session's vidHash, not only this session's own
     * entry; null when the list, the session or a known vid is missing.
     */
    fun getVidForSession(sessionKey: String): String? {
        val hashes = sessionHashes ?: return null
        val hash = hashes.firstOrNull { it.sessionKey == sessionKey } ?: return null

        // there will always be a matching hash so long as a single one
        // is set, they're all set at the same time
        return hashes.firstOrNull { it.vidHash == hash.vidHash && it.vid != null }?.vid
    }

    /**
     * Adds an entry only when the session key is new, so a repeated call never changes the stored
     * vidHash; the list is created lazily on the first add.
     */
    fun addSession(
            sessionKey: String,
            vidHash: String
    ) {
        if (sessionHashes?.any { it.sessionKey == sessionKey } != true) {
            if (sessionHashes == null) {
                sessionHashes = mutableListOf()
            }

            sessionHashes?.add(
                    SessionToVidHash(sessionKey, vidHash)
            )
        }
    }

    /**
     * Removes only the first entry with this key; addSession keeps keys unique.
     */
    fun removeSession(sessionKey: String) {
        val hash = sessionHashes?.firstOrNull { it.sessionKey == sessionKey } ?: return
        sessionHashes?.remove(hash)
    }

    /**
     * Sets the vid on every entry with the same vidHash, so sessions sharing a hash resolve to one
     * vid; an unknown session key does nothing.
     */
    fun setVidForSession(vid: String, sessionKey: String) {
        val hash = sessionHashes?.firstOrNull { it.sessionKey == sessionKey } ?: return
        hash.vid = vid

        sessionHashes?.filter { it.vidHash == hash.vidHash }
                ?.forEach { it.vid = vid }
    }

    /**
     * A null list is written as an absent key, which convert reads back as a null list.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("sessionHashes", sessionHashes?.toJSONArray())
        }
    }
}
