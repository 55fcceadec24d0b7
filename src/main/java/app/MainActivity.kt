/*
 * Shows the allowed-apps fragment as the activity's whole content, adding it only on a fresh start
 * because a restore brings it back.
 */
package app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.allowedapps.AllowedAppsFragment
import storage.Preferences

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so preferences are ready before any fragment reads them.
        Preferences.init(this)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AllowedAppsFragment()).commit()
        }
    }
}
