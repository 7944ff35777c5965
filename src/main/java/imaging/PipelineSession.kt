/*
 * Holds an image pipeline and its pending requests by key, which may be null.
 */
package imaging

class PipelineSession(val pipeline: ImagePipeline, var requests: Map<*, PendingRequest>? = null)
