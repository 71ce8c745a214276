package app.storage.files

import app.render.model.SessionToVidTable

/**
 * Used to manage session - VID history.
 */
class SessionManager {
    /**
     * Loaded once per manager; later changes are written back through persist, never re-read.
     */
    private val store: SessionToVidTable = SdkPreferences.instance.getVidHashTable() ?: SessionToVidTable(null)

    /**
     * Reset vid
     */
    fun resetSession() {
        SdkPreferences.instance.saveLatestVidHash(IdGenerator.instance.generateShortId())
    }

    /**
     * Stores current VID with session key to remember history.
     *
     * @property sessionKey session key
     */
    fun storeSessionKey(sessionKey: String){
        val sdkPreferences = SdkPreferences.instance
        // A VID hash is generated on first use so every stored session has one.
        if (sdkPreferences.getLatestVidHash() == null) {
            resetSession()
        }
        // The read is repeated because resetSession stores the new hash rather than returning it.
        sdkPreferences.getLatestVidHash()?.also { vidHash ->
            store.addSession(sessionKey, vidHash)

            persist()
        }
    }

    /**
     * Set generated VID to corresponding session.
     *
     * @property vid current VID
     * @property sessionKey session key
     */
    fun saveVid(vid: String, sessionKey: String){
        store.setVidForSession(vid, sessionKey)

        persist()
    }

    /**
     * Return VID corresponding with session key.
     *
     * @param sessionKey session key
     *
     * @return session related VID
     */
    fun getVid(sessionKey: String): String? {
        return store.getVidForSession(sessionKey)
    }

    /**
     * Persist session - VID tables.
     */
    private fun persist() {
        SdkPreferences.instance.saveVidHashTable(store)
    }

    /**
     * Remove listed session.
     * Should be called only if corresponding user data has been removed.
     */
    fun removeSession(sessionKey: String) {
        // Persisting right away keeps the saved table equal to the in-memory one.
        store.removeSession(sessionKey)
        persist()
    }
}
