/*
 * Maps the file behind a uri into memory read-only through the content resolver; a null descriptor
 * or an IOException gives null.
 */
package typeface

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object FontFiles {

    // The file of the uri, mapped read-only, null when it can't be opened.
    fun mapFile(context: Context, uri: Uri): ByteBuffer? {
        try {
            context.contentResolver.openFileDescriptor(uri, "r").use { descriptor ->
                if (descriptor == null) {
                    return null
                }
                // A mapping stays valid after its channel is closed, so the channel and descriptor
                // can both be closed on return.
                FileInputStream(descriptor.fileDescriptor).channel.use { channel ->
                    return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                }
            }
        } catch (e: IOException) {
            return null
        }
    }
}
