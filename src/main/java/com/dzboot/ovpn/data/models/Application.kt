/*
 * An installed app to list, plus whether it is active, which defaults to true.
 */
package com.dzboot.ovpn.data.models

import android.graphics.drawable.Drawable

class Application(val label: String, val packageName: String, val icon: Drawable, var isActive: Boolean = true)
