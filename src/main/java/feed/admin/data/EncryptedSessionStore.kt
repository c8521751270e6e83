/*
 * Keeps the server URL, username and token in an encrypted preferences file behind SessionStore,
 * so it can stand in for the in-memory store.
 */
package feed.admin.data

import android.content.Context
import android.content.SharedPreferences
import feed.common.openEncryptedPrefs
import feed.common.safeString

/** The real session store, backed by an encrypted preferences file. The file name and keys are
 *  internal to the store. */
class EncryptedSessionStore(context: Context) : SessionStore {
    private val prefs = openEncryptedPrefs(context, FILE)

    override var serverUrl: String
        get() = prefs.safeString(KEY_SERVER_URL) ?: "https://server.example"
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    override var username: String?
        get() = prefs.safeString(KEY_USERNAME)
        set(value) = put(KEY_USERNAME, value)

    override var token: String?
        get() = prefs.safeString(KEY_TOKEN)
        set(value) = put(KEY_TOKEN, value)

    private fun put(key: String, value: String?) {
        // A null value removes the key instead of storing null, so the getter returns null
        // afterwards; apply writes to disk asynchronously.
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    private companion object {
        const val FILE = "admin_session"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_USERNAME = "username"
        const val KEY_TOKEN = "token"
    }
}
