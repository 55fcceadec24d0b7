/*
 * Robolectric tests for the allowed-apps screen. Each test installs five fake packages, starts
 * `MainActivity`, waits for loading to end, then reads the shown rows and the count text as one
 * string. Only the three apps that request INTERNET are listed, sorted by label ignoring case. The
 * tests cover search, switch states kept across openings, and the enable-all and disable-all
 * buttons.
 */
package app

import android.Manifest.permission.INTERNET
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beamvpn.beamvpn.R
import com.mancj.materialsearchbar.MaterialSearchBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun install(label: String, name: String, vararg permissions: String) =
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = name
        // An empty permission list becomes null, which matches an app that requests no
        // permissions.
        requestedPermissions = arrayOf(*permissions).takeIf { it.isNotEmpty() }
        applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
    })

/**
 * Runs pending main-looper work up to 500 times, 10 ms apart, until `done` holds, so work finished
 * off the main thread is waited for.
 */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Starts MainActivity and waits until the apps are loaded. */
fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
    idleUntil { it.findViewById<View>(R.id.container).visibility == View.VISIBLE }
}

fun MainActivity.row(i: Int) = findViewById<RecyclerView>(R.id.rvAppsList).getChildAt(i) as Switch
fun MainActivity.click(i: Int) = row(i).performClick()

/** The shown rows as "label:on" or "label:off", then the count line. */
fun MainActivity.screen() = (0 until findViewById<RecyclerView>(R.id.rvAppsList).childCount).joinToString(" ") {
    row(it).text.toString() + if (row(it).isChecked) ":on" else ":off"
} + " " + findViewById<TextView>(R.id.sActiveApps).text

/**
 * All three INTERNET apps switched on, in case-insensitive label order.
 */
private const val ON = "alpha:on Beta:on Zed:on 3 of 3 apps active"

@RunWith(RobolectricTestRunner::class)
class AllowedAppsTest {
    init {
        install("Zed", "z.app", INTERNET)
        // Requesting INTERNET twice plus CAMERA still lists this app once.
        install("alpha", "a.app", "android.permission.CAMERA", INTERNET, INTERNET)
        install("Beta", "b.app", INTERNET)
        // Requests only CAMERA, so it is left out of the list.
        install("Camera", "c.app", "android.permission.CAMERA")
        install("None", "n.app")
    }

    /** Also the README's start: prints the screen. */
    @Test
    fun openListsInternetAppsByLabel() {
        val activity = open()
        println("${activity.title}: ${activity.screen()}")
        assertEquals("Allowed apps", activity.title)
        assertEquals(ON, activity.screen())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoading).visibility)
    }

    @Test
    fun searchNarrowsByLabelAndKeepsTotal() {
        val activity = open()
        val search = activity.findViewById<MaterialSearchBar>(R.id.searchBar).searchEditText
        search.setText("BE")
        // "BE" matches only Beta, ignoring case, and the total stays 3 because the count covers
        // all apps.
        idleUntil { activity.screen().startsWith("Beta:on 3") }
        activity.click(0)
        assertEquals("Beta:off 2 of 3 apps active", activity.screen())
        search.setText("")
        // Clearing the search brings back every row, and Beta stays off.
        idleUntil { activity.screen() == "alpha:on Beta:off Zed:on 2 of 3 apps active" }
    }

    @Test
    fun switchIsKeptWhenOpenedAgain() {
        // Row 2 is Zed, and the next opening must read its saved exclusion.
        open().click(2)
        val again = open()
        assertEquals("alpha:on Beta:on Zed:off 2 of 3 apps active", again.screen())
        again.click(2)
        assertEquals(ON, again.screen())
        assertEquals(ON, open().screen())
    }

    @Test
    fun disableAllAndEnableAll() {
        // The off states are saved, so a fresh opening shows every app off.
        open().findViewById<View>(R.id.disableAll).performClick()
        val again = open()
        assertEquals("alpha:off Beta:off Zed:off 0 of 3 apps active", again.screen())
        again.findViewById<View>(R.id.enableAll).performClick()
        idleUntil { again.screen() == ON }
        assertEquals(ON, open().screen())
    }
}
