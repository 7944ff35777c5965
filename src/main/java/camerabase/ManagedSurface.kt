/*
 * A surface whose SurfaceClosedError carries the surface it names along with the message.
 */
package camerabase

class ManagedSurface {
    class SurfaceClosedError(message: String, val surface: ManagedSurface) : Exception(message)
}
