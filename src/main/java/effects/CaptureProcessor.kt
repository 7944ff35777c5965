/*
 * Holds the processing pipeline that a capture processor works with.
 */
package effects

import processing.ProcessingPipeline

class CaptureProcessor(val graph: ProcessingPipeline)
