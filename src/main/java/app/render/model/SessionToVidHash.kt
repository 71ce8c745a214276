/*
 * Maps a session key to a video hash, plus the vid once known, and converts to and from JSON.
 */
package app.render.model

import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONObject

data class SessionToVidHash(
        val sessionKey: String,
        val vidHash: String,

        // non null if the vid matching the vidHash is known
        var vid: String? = null) : JsonSerializable {

    companion object PARSER : JsonConverter<SessionToVidHash> {
        override fun convert(json: JSONObject): SessionToVidHash {
            val sessionKey = json.getString("sessionKey")
            val vidHash = json.getString("vidHash")
            // A missing vid reads as null, and toJson uses putOpt, which leaves out a null vid, so
            // a null vid stays null across a round trip.
            val vid = json.optString("vid", null)

            return SessionToVidHash(sessionKey, vidHash, vid)
        }
    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("sessionKey", sessionKey)
            put("vidHash", vidHash)
            putOpt("vid", vid)
        }
    }
}
