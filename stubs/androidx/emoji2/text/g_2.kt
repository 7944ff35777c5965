// Stand-in for the obfuscated emoji metadata repo of an outside emoji library.
package androidx.emoji2.text

import android.graphics.Typeface

class g_2(val typeface: Typeface, val metadata: ByteArray)
