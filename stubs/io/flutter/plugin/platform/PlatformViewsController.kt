// Stand-in for the host engine's platform views controller. Nothing tells what c() does, so it only
// records that it ran for the object.
package io.flutter.plugin.platform

class PlatformViewsController {
    var ran = false

    companion object {
        fun c(target: PlatformViewsController) {
            target.ran = true
        }
    }
}
