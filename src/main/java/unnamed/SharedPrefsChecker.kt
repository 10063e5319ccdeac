package unnamed

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsChecker(
    val appContext: Context,
    val prefsName: String,
    keys: Set<String>,
    val checker: w45,
    val keySource: l60,
) {

    val prefs = gaa(pl9(0, appContext, prefsName))

    // Set of keys to check, or null means "all keys"
    val keys: Set<String>? = if (keys === ul9.a) null else bp1.q0(keys)

    /**
     * Returns true when [checker] accepts [o] and the preferences hold data to look at:
     *  - keys == null => any key present is enough
     *  - otherwise at least one of the given keys must exist
     */
    suspend fun isActive(o: Any?): Boolean {
        // The checker runs first, so the preferences are never read for a rejected value.
        val accepted = checker.invoke(o) as Boolean
        if (!accepted) return false

        val keySet = keys

        // no key filter => any contents qualifies
        if (keySet == null) {
            val prefObj = prefs.value as SharedPreferences
            // Any stored entry at all counts as data.
            return prefObj.all.isEmpty() == false
        }

        val prefObj = prefs.value as SharedPreferences

        // has any of the requested keys
        for (k in keySet) {
            // Stops at the first key found; an empty key set returns false.
            if (prefObj.contains(k)) return true
        }
        return false
    }
}
