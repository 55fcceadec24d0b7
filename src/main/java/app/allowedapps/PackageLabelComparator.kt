/*
 * Orders apps by label ignoring case, so "alpha" comes before "Beta".
 */
package app.allowedapps

import com.dzboot.ovpn.data.models.Application

class PackageLabelComparator : Comparator<Application> {
    override fun compare(a: Application, b: Application) = a.label.compareTo(b.label, ignoreCase = true)
}
