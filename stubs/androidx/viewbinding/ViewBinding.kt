// Stand-in for androidx.viewbinding, which is not served here: a binding holds its root view, and
// findChildViewById finds a view by id below the root, or null.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}

object ViewBindings {
    fun <T : View> findChildViewById(rootView: View, id: Int): T? = rootView.findViewById(id)
}
