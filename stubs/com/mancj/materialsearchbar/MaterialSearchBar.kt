// Stand-in for the MaterialSearchBar library, which is not served here: a bar with the field the search is typed in.
package com.mancj.materialsearchbar

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

class MaterialSearchBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val searchEditText = EditText(context).also { addView(it) }
}
