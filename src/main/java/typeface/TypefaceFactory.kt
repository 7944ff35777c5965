package typeface

import android.content.Context
import android.graphics.Typeface

class TypefaceFactory {

    // The typeface of the first font's file, null when it can't be made.
    fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
        val path = fonts.firstOrNull()?.fontUri?.path ?: return null
        return try {
            Typeface.create(Typeface.createFromFile(path), style)
        } catch (e: RuntimeException) {
            null
        }
    }

    companion object {
        val impl = TypefaceFactory()
    }
}
