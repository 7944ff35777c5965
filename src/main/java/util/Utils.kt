/*
 * Shared helpers: an executor that posts to the main looper, a state check that throws
 * IllegalStateException, and a reader that walks a font's table directory to its emoji metadata.
 */
package util

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor

object Utils {

    private const val META_TAG = 0x6D657461 // 'meta'
    private const val EMOJI_TAG = 0x456D6A69 // 'Emji'

    fun mainThreadExecutor() = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun checkState(condition: Boolean, message: String?) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }

    // Returns the data under 'Emji' in the 'meta' table of an OpenType font.
    fun readMetadata(buffer: ByteBuffer): ByteArray {
        val font = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        // The offsets count from the buffer's start, big-endian; the table count is unsigned
        // 16-bit, hence the mask.
        val tableCount = font.getShort(4).toInt() and 0xFFFF
        for (i in 0 until tableCount) {
            // Table records are 16 bytes each from offset 12; the record tagged 'meta' gives its
            // table's start 8 bytes in.
            val record = 12 + 16 * i
            if (font.getInt(record) != META_TAG) {
                continue
            }
            val meta = font.getInt(record + 8)
            for (j in 0 until font.getInt(meta + 12)) {
                // Data maps are 12 bytes each, starting 16 past the table start: tag, offset from
                // the table start, then length.
                val map = meta + 16 + 12 * j
                if (font.getInt(map) == EMOJI_TAG) {
                    val data = ByteArray(font.getInt(map + 8))
                    font.position(meta + font.getInt(map + 4))
                    font.get(data)
                    return data
                }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
