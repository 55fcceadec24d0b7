/*
 * Keeps settings in one private SharedPreferences file. `init` must run before any read or write,
 * or the lateinit `prefs` throws. `ExcludedAppsStore` holds the inactive apps' package names.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

object Preferences {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    object ExcludedAppsStore {
        private const val KEY = "excluded_apps"

        /**
         * Before anything is saved, this returns an empty set.
         */
        fun getExcludedPackages(): Set<String> = prefs.getStringSet(KEY, null) ?: emptySet()
        fun setExcludedPackages(packages: Set<String>) = prefs.edit().putStringSet(KEY, packages).apply()
    }
}
