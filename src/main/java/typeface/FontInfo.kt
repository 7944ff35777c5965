/*
 * Pairs a font's uri with a status code.
 */
package typeface

import android.net.Uri

class FontInfo(val fontUri: Uri, val statusCode: Int)
