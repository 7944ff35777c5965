/*
 * Declares an empty Listener interface nested in StateController.
 */
package controls

class StateController {
    interface Listener
}
