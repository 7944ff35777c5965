/*
 * Sends debug messages to Android's log under the given tag.
 */
package cameracore

import android.util.Log

object CameraLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
