// Stand-in for an obfuscated class of an outside fragment library. Nothing tells what a() does, so
// it only records that it ran for the object.
package androidx.fragment.app

class g_2 {
    var ran = false

    companion object {
        fun a(target: g_2) {
            target.ran = true
        }
    }
}
