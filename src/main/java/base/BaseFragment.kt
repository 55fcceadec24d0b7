/*
 * Gives screens built on a view binding a shared setup: when the view is created it inflates the
 * subclass's binding, sets the activity title from the subclass's string resource and returns the
 * binding's root. `binding` is set only once `onCreateView` has run.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.MainActivity

abstract class BaseFragment : Fragment() {

    abstract fun getTitleRes(): Int
    abstract fun getLogTag(): String
    abstract fun inflateBinding(): ViewBinding

    protected lateinit var binding: ViewBinding
    val mainActivity get() = activity as? MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding()
        requireActivity().setTitle(getTitleRes())
        return binding.root
    }
}
