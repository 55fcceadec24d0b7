/*
 * Shows apps as switches that mark each one active or not. Every switch change, and every
 * enable-all or disable-all, writes the package names of the inactive apps to Preferences and
 * reports the active count to the listener. `items` is the filtered list on screen, while
 * `allItems` is the full list that saving and enable/disable-all work on. The caller must fill
 * both lists and set `activeCount` to match the apps' flags.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.beamvpn.beamvpn.R
import com.dzboot.ovpn.data.models.Application
import storage.Preferences

class AppsAdapter(private val listener: OnActiveCountListener) :
    RecyclerView.Adapter<AppsAdapter.ViewHolder>(), Filterable {

    interface OnActiveCountListener {
        fun onActiveCountChanged(count: Int)
    }

    /** A row is one switch showing the app's icon and label. */
    class ViewHolder(val active: Switch) : RecyclerView.ViewHolder(active)

    var items: List<Application> = ArrayList()
    var allItems: List<Application> = ArrayList()
    var activeCount = 0

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false) as Switch)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = items[position]
        with(holder.active) {
            text = app.label
            setCompoundDrawablesWithIntrinsicBounds(app.icon, null, null, null)
            // Clearing the old listener first stops a recycled switch from firing it when
            // `isChecked` is set, which would flip another app and change the count.
            setOnCheckedChangeListener(null)
            isChecked = app.isActive
            setOnCheckedChangeListener { _, isChecked ->
                app.isActive = isChecked
                // The count moves by one per toggle, so it stays right only if it started equal to
                // the number of active apps in `allItems`.
                activeCount += if (isChecked) 1 else -1
                saveAndNotify()
            }
        }
    }

    fun enableAll() = setAll(true)

    fun disableAll() = setAll(false)

    private fun setAll(active: Boolean) {
        allItems.forEach { it.isActive = active }
        // This covers every app, including those hidden by the search, so disabling 3 apps sets
        // the count to 0.
        activeCount = if (active) allItems.size else 0
        notifyDataSetChanged()
        saveAndNotify()
    }

    private fun saveAndNotify() {
        // For example, with only Beta switched off this saves {"b.app"}.
        Preferences.ExcludedAppsStore.setExcludedPackages(
            allItems.filterNot { it.isActive }.map { it.packageName }.toSet()
        )
        listener.onActiveCountChanged(activeCount)
    }

    override fun getFilter() = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            // A null constraint becomes "", which every label contains, so all apps are kept.
            values = allItems.filter { it.label.contains(constraint ?: "", ignoreCase = true) }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            items = results.values as List<Application>
            notifyDataSetChanged()
        }
    }
}
