/*
 * Holds a processing node and its pending requests by key, which may be null.
 */
package processing

import imaging.PendingRequest

class ProcessingPipeline(val node: ProcessingNode, var requests: Map<*, PendingRequest>? = null)
