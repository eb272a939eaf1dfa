package de.valrodex.questlog.data.changelog

import android.content.Context

/**
 * Remembers the last app version whose release notes the user has seen.
 */
class WhatsNewSeenStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var lastSeenVersion: String?
        get() = prefs.getString(KEY_LAST_SEEN, null)
        set(value) {
            // apply writes in the background; the getter sees the new value at once. Null removes
            // the key.
            prefs.edit().putString(KEY_LAST_SEEN, value).apply()
        }

    companion object {
        private const val KEY_LAST_SEEN = "last_seen_version"
        private const val PREFS = "whats_new"
    }
}
