// Stand-in for the obfuscated font-request emoji config of an outside emoji library. The font
// provider is a stand-in too: the loader answers with the font that it was given.
package androidx.emoji2.text

import android.content.Context
import typeface.FontInfo

class f_2 {

    // a its context, d its lock, h its callback; c() fetches the font, b() cleans up.
    class b_2(val a: Context, private val font: FontInfo, var h: Callback?) {
        val d = Any()

        fun c() = font

        fun b() {
            synchronized(d) {
                h = null
            }
        }
    }

    interface Callback {
        fun b(repo: g_2)

        fun a(error: Throwable)
    }
}
