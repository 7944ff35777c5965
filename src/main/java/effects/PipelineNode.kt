/*
 * A processing node built on a session's image pipeline, or on none when the session is null.
 */
package effects

import imaging.PipelineSession
import processing.ProcessingNode

class PipelineNode(val session: PipelineSession?) : ProcessingNode(session?.pipeline)
