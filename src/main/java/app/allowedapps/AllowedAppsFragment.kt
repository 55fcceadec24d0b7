/*
 * Shows a searchable list of installed apps that request the INTERNET permission and lets the user
 * switch each one on or off through AppsAdapter. inflateBinding builds the view binding by hand.
 * onViewCreated then wires the buttons and the search field, and scans packages on a background
 * coroutine. The scan sorts the apps with PackageLabelComparator, marks packages stored in
 * Preferences.ExcludedAppsStore as inactive, and hands the list to the adapter on the main thread.
 * Search text feeds the adapter's filter, and the adapter reports count changes back through
 * onActiveCountChanged, which refreshes the counter text.
 */
package app.allowedapps

import adapters.AppsAdapter
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import com.beamvpn.beamvpn.R
import com.dzboot.ovpn.data.models.Application
import com.mancj.materialsearchbar.MaterialSearchBar
import databinding.FragmentAllowedAppsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.Preferences
import utils.hide
import utils.show

/**
 * The fragment is its own TextWatcher for the search field and the adapter's count listener, so
 * both the search bar and the adapter call back into this instance.
 */
class AllowedAppsFragment : BaseFragment(), TextWatcher, AppsAdapter.OnActiveCountListener {

    override fun getTitleRes(): Int = R.string.allowed_apps
    override fun getLogTag(): String = fragmentTag

    /**
     * Each change passes the whole current query to the adapter's filter; the other two
     * TextWatcher methods do nothing.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        adapter.filter.filter(s)
    }
    override fun afterTextChanged(s: Editable?) { }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    /**
     * The total comes from allItems, the unfiltered list, so it stays fixed while a search narrows
     * the visible rows. For example, with 3 active out of 12 loaded apps, the text is formatted
     * with 3 and 12 even if only 2 rows match.
     */
    override fun onActiveCountChanged(count: Int) {
        fragmentBinding.sActiveApps.text = getString(R.string.active_apps_count, count, adapter.allItems.size)
    }

    /**
     * Children are looked up in a fixed order, and missingId is set before each lookup so the
     * exception names the first view not found. For example, if container and disableAll exist but
     * enableAll does not, enableAll is reported. The root must be a LinearLayout because of the
     * cast.
     */
    override fun inflateBinding(): ViewBinding {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_allowed_apps, null, false)
        // ID of the view looked up last, reported when it is missing
        var missingId = R.id.container
        val container = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.container)
        if (container != null) {
            missingId = R.id.disableAll
            val disableAll = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.disableAll)
            if (disableAll != null) {
                missingId = R.id.enableAll
                val enableAll = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.enableAll)
                if (enableAll != null) {
                    missingId = R.id.pbLoading
                    val pbLoading = ViewBindings.findChildViewById<ProgressBar>(view, R.id.pbLoading)
                    if (pbLoading != null) {
                        missingId = R.id.rvAppsList
                        val rvAppsList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvAppsList)
                        if (rvAppsList != null) {
                            missingId = R.id.sActiveApps
                            val sActiveApps = ViewBindings.findChildViewById<TextView>(view, R.id.sActiveApps)
                            if (sActiveApps != null) {
                                missingId = R.id.searchBar
                                val searchBar = ViewBindings.findChildViewById<MaterialSearchBar>(view, R.id.searchBar)
                                if (searchBar != null) {
                                    missingId = R.id.separator
                                    val separator = ViewBindings.findChildViewById<View>(view, R.id.separator)
                                    if (separator != null) {
                                        missingId = R.id.tvLoading
                                        val tvLoading = ViewBindings.findChildViewById<TextView>(view, R.id.tvLoading)
                                        if (tvLoading != null) {
                                            return FragmentAllowedAppsBinding(
                                                view as LinearLayout, container, disableAll, enableAll, pbLoading,
                                                rvAppsList, sActiveApps, searchBar, separator, tvLoading
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * The base binding is cast on every access, which holds only while binding is the object that
     * inflateBinding returned.
     */
    private val fragmentBinding  get() =  binding as FragmentAllowedAppsBinding
    private val fragmentTag = "AllowedAppsFragment"
    /**
     * The adapter exists before any view and gets its items only after loading finishes.
     */
    private val adapter: AppsAdapter = AppsAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentBinding.rvAppsList.setHasFixedSize(true)
        fragmentBinding.rvAppsList.layoutManager = LinearLayoutManager(requireContext())
        fragmentBinding.disableAll.setOnClickListener { adapter.disableAll() }
        fragmentBinding.enableAll.setOnClickListener { adapter.enableAll() }
        fragmentBinding.searchBar.searchEditText.addTextChangedListener(this)


        // Getting the package list, labels and icons runs on Dispatchers.Default to keep that work
        // off the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            val packageManager = mainActivity?.packageManager
            val loadedItems = ArrayList<Application>()

            if (packageManager != null) {
                // GET_PERMISSIONS makes requestedPermissions available; without it the packages
                // would be skipped by the null check below.
                val packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                for (packageInfo in packages) {
                    // the app itself is never listed
                    if (packageInfo.packageName == "example.app") continue
                    // Packages that request no permissions are skipped.
                    val requestedPermissions = packageInfo.requestedPermissions ?: continue

                    var i = 0
                    // The loop stops at the first INTERNET match, so each package is added at most
                    // once.
                    while (i < requestedPermissions.size) {
                        if (TextUtils.equals(requestedPermissions[i], Manifest.permission.INTERNET)) {
                            loadedItems.add(Application(
                                packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                packageInfo.packageName,
                                packageManager.getApplicationIcon(packageInfo.applicationInfo)
                            ))
                            break
                        }
                        i++
                    }

                }
                loadedItems.sortWith(PackageLabelComparator())
                // Stored excluded packages start switched off. Other apps keep the isActive value
                // that Application is created with.
                val excludedApps = Preferences.ExcludedAppsStore.getExcludedPackages()
                if (excludedApps.isNotEmpty()) {
                    loadedItems.forEach {
                        if (excludedApps.contains(it.packageName)) it.isActive = false
                    }
                }
            }
            // The UI is touched only if the fragment is still attached once the scan ends, because
            // the view may be gone by then.
            if (mainActivity != null && isAdded) {
                withContext(Dispatchers.Main) {
                    // items and allItems are separate lists, so filtering items leaves allItems as
                    // the full set behind the total count.
                    adapter.items = loadedItems
                    adapter.allItems = ArrayList(loadedItems)
                    // activeCount is added to here, not set, based on the loaded list.
                    loadedItems.forEach {
                        if (it.isActive) adapter.activeCount += 1
                    }
                    // The adapter is attached only after its lists are filled.
                    fragmentBinding.rvAppsList.adapter = adapter
                    // The progress bar and loading text are hidden, and the content container is
                    // shown in their place.
                    fragmentBinding.pbLoading.hide()
                    fragmentBinding.tvLoading.hide()
                    fragmentBinding.container.show()
                    fragmentBinding.sActiveApps.text =
                        getString(R.string.active_apps_count, adapter.activeCount, loadedItems.size)
                }
            }
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }
}
