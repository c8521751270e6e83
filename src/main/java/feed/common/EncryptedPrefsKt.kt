@file:JvmName("EncryptedPrefsKt")

package feed.common

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.KeyStore

/** Opens EncryptedSharedPreferences, wiping the stale file and Keystore key and retrying once when
 *  opening fails. */
@Suppress("DEPRECATION")
fun openEncryptedPrefs(context: Context, file: String): SharedPreferences = openOrRecover(
    create = { create(context, file) },
    wipe = {
        context.deleteSharedPreferences(file)
        deleteMasterKey()
    },
)

/** Runs [create]; if it throws, runs [wipe] then [create] once more. A second throw propagates. */
fun <T : Any> openOrRecover(create: () -> T, wipe: () -> Unit): T {
    // Only Exception is caught. An Error from create() propagates without a wipe.
    return try {
        create()
    } catch (_: Exception) {
        // Wiping drops every stored value in this file, so recovery starts empty.
        wipe()
        create()
    }
}

/** Reads [key] as a String, returning null instead of throwing when the stored data is un-decryptable. */
fun SharedPreferences.safeString(key: String): String? = try {
    getString(key, null)
} catch (_: Exception) {
    // A missing key also yields null, so callers cannot tell missing from unreadable.
    null
}

@Suppress("DEPRECATION") // AES256_SIV deprecation is inherited from the API.
private fun create(context: Context, file: String): SharedPreferences {
    // No alias is set, so the default alias is used. deleteMasterKey removes that same alias.
    val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    return EncryptedSharedPreferences.create(
        context,
        file,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )
}

/** Removes the MasterKey's Keystore entry, ignoring any failure. */
private fun deleteMasterKey() {
    try {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // AndroidKeyStore must be loaded before entries can be deleted.
        keyStore.load(null)
        keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
    } catch (_: Exception) {
    }
}
