/*
 * Holds the observer runnable that a registry runs to notify.
 */
package observers

class ObserverEntry(val observer: Runnable)
