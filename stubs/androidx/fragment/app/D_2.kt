// Stand-in for an obfuscated helper of an outside fragment library that sets views' visibility.
package androidx.fragment.app

import android.view.View

object D_2 {
    fun c(visibility: Int, views: ArrayList<*>) {
        for (view in views) {
            (view as View).visibility = visibility
        }
    }
}
