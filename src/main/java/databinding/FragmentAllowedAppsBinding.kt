/*
 * Holds direct references to the allowed-apps screen's views under a LinearLayout root, so code
 * uses them without lookups. These are the app list and search bar, the enable-all and disable-all
 * buttons, the active-count text, and the loading bar and text.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mancj.materialsearchbar.MaterialSearchBar

class FragmentAllowedAppsBinding(
    override val root: LinearLayout, val container: ConstraintLayout, val disableAll: AppCompatButton,
    val enableAll: AppCompatButton, val pbLoading: ProgressBar, val rvAppsList: RecyclerView, val sActiveApps: TextView,
    val searchBar: MaterialSearchBar, val separator: View, val tvLoading: TextView
) : ViewBinding
