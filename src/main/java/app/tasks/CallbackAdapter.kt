/*
 * Packs a set of small callbacks into one class that implements several interfaces; adapterType
 * picks the branch each method runs, while target and extra hold the objects that branch casts and
 * uses. apply builds futures for a still capture through the processor's pipeline session, a
 * controller close followed by release, a screen-flash wait with a three-second limit, or a check
 * of surfaces gathered before a capture session opens. call loads a batch of stored events and
 * joins their metadata rows. execute records upload outcomes. attachCompleter starts work that
 * later settles a future and returns the future's debug tag. An instance holds no state beyond its
 * three constructor values, so it must be built with a type whose casts match target and extra.
 */
package app.tasks

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import callbacks.ResultConsumer
import camerabase.CaptureRequestConfig
import camerabase.DeferredRelease
import camerabase.DispatchTask
import camerabase.ImageReaderHandle
import camerabase.ManagedSurface
import cameracore.CameraLog
import cameracore.CameraRuntime
import cameracore.InitTask
import cameracore.PreviewSurfaceRequest
import cameracore.PreviewUseCase
import cameracore.TransformInfo
import cameraimpl.CaptureSessionBase
import cameraimpl.SessionController
import cameraimpl.StillCaptureFlow
import com.google.common.util.concurrent.ListenableFuture
import effects.CaptureProcessor
import effects.PipelineNode
import eventstore.EventStore
import eventstore.StoredEventImpl
import futures.AsyncTransform
import futures.FutureUtils
import futures.ImmediateResult
import futures.TimeoutResolver
import glutil.GlChecks
import imaging.ImagePipeline
import imaging.TakePictureResolver
import metrics.LogEventDropped
import preview.PreviewBinder
import priority.EventPriority
import scheduling.UploadTask
import sync.SyncGuard
import transport.Destination
import transport.DestinationImpl
import util.Utils
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Each instance serves one role; a method called with a type it has no branch for falls to its
 * else branch and casts target and extra to that branch's types, so a mismatched pairing fails
 * with ClassCastException.
 */
class CallbackAdapter(val adapterType: Int, val target: Any?, val extra: Any?) :
    ImageReaderHandle.ImageListener, AsyncTransform, SyncGuard.Section, EventStore.DatabaseFunction,
    CallbackToFutureAdapter.Resolver<Any?>, PreviewUseCase.SurfaceSupplier {

    /**
     * Type 2 takes a picture, 6 closes and releases a session controller, 8 waits on a flash
     * future with a timeout, and any other value checks the surface list passed in as input.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        when (adapterType) {
            2 -> {
                val processor = target as CaptureProcessor
                val configs = extra as ArrayList<*>
                // Only the first request config is read for quality and rotation, so later configs
                // in the list do not change them, and an empty list throws
                // IndexOutOfBoundsException here.
                val qualityOptions = (configs[0] as CaptureRequestConfig).options
                var quality: Any? = 100
                try {
                    // retrieve throws IllegalArgumentException for an absent option, which is how
                    // the default survives: a config with no quality entry captures at 100.
                    quality = qualityOptions.retrieve(CaptureRequestConfig.OPTION_JPEG_QUALITY)
                } catch (e: IllegalArgumentException) {
                    // A missing option keeps the default.
                }
                // An option that is present but holds null is not replaced by the default and
                // fails the cast.
                val jpegQuality = quality as Int
                val rotationOptions = (configs[0] as CaptureRequestConfig).options
                var rotation: Any? = 0
                try {
                    rotation = rotationOptions.retrieve(CaptureRequestConfig.OPTION_ROTATION)
                } catch (e: IllegalArgumentException) {
                    // A missing option keeps the default.
                }
                // The same rule gives rotation: with no rotation option the capture uses 0
                // degrees.
                val rotationDegrees = rotation as Int
                // A null session means the pipeline is not set up; the failure is returned as an
                // already failed future rather than thrown, so callers see it the same way as a
                // capture error.
                val session = (processor.graph.node as PipelineNode).session
                val result: ListenableFuture<Any?>
                if (session != null) {
                    val pipeline = session.pipeline
                    // getFuture hands the resolver the completer for the returned future, and the
                    // resolver is built with the pipeline, quality and rotation found above.
                    result = FutureUtils.propagating(
                        CallbackToFutureAdapter.getFuture(TakePictureResolver(pipeline, jpegQuality, rotationDegrees))
                    )
                } else {
                    val error = Exception("Failed to take picture: pipeline is not ready.")
                    result = ImmediateResult.Failed<Any?>(error)
                }
                return result
            }
            6 -> {
                val controller = target as SessionController
                // The controller is closed and the deferred release completed before release is
                // called, and the future from release is what the caller waits on.
                controller.close()
                (extra as DeferredRelease).complete()
                return controller.release()
            }
            8 -> {
                val flashTask = target as StillCaptureFlow.ScreenFlashTask
                // Three seconds becomes 3000 milliseconds, the limit passed to the timeout
                // resolver along with the watched future and the flash task's executor.
                val timeoutMillis = TimeUnit.SECONDS.toMillis(3L)
                val future = extra as ListenableFuture<*>
                val executor = flashTask.executor
                return CallbackToFutureAdapter.getFuture(TimeoutResolver(future, executor, timeoutMillis, 1))
            }
            else -> {
                // input is the list of resolved surfaces and extra the list of managed surfaces in
                // the same order, so an index in one names the matching entry in the other.
                val surfaces = input as List<*>
                val session = target as CaptureSessionBase
                CameraLog.debug("SyncCaptureSessionBase", "[$session] getSurface done with results: $surfaces")
                val result: ImmediateResult
                // An empty list fails with IllegalArgumentException before any null check is made.
                if (surfaces.isEmpty()) {
                    val error = IllegalArgumentException("Unable to open capture session without surfaces")
                    result = ImmediateResult.Failed<Any?>(error)
                } else if (surfaces.contains(null)) {
                    // Only the first null is reported: results [s0, null, null] give index 1, and
                    // the error names the managed surface at extra[1].
                    val index = surfaces.indexOf(null)
                    val surface = (extra as ArrayList<*>)[index] as ManagedSurface
                    val error = ManagedSurface.SurfaceClosedError("Surface closed", surface)
                    result = ImmediateResult.Failed<Any?>(error)
                } else {
                    result = FutureUtils.immediate(surfaces)
                }
                return result
            }
        }
    }

    /**
     * Takes the open database as input and returns the loaded events as a list ready for upload.
     */
    override fun call(input: Any?): Any? {
        val database = input as SQLiteDatabase
        val store = target as EventStore
        val config = store.config
        // The configured batch size caps the first load, which fetches only events of the
        // destination's own priority.
        val batchSize = config.loadBatchSize()
        val destination = extra as DestinationImpl
        val events = store.loadEvents(database, destination, batchSize)
        // Fill the remaining batch with events of the other priorities.
        for (priority in EventPriority.values()) {
            if (priority != destination.priority) {
                // The remaining room is recomputed on each pass: with a batch size of 50 and 30
                // events loaded, the next priority is asked for 20, and once the batch is full the
                // loop stops.
                val remaining = config.loadBatchSize() - events.size
                if (remaining <= 0) {
                    break
                }
                // The extra destination keeps the original backend name and extras and changes
                // only the priority.
                val builder = Destination.builder()
                builder.setBackendName(destination.backendName())
                builder.priority = priority
                builder.extras = destination.extras()
                events.addAll(store.loadEvents(database, builder.build(), remaining))
            }
        }
        val metadataById = HashMap<Long, MutableSet<EventStore.MetadataEntry>>()
        // Builds a comma-separated id list, so ids 4, 7 and 9 give event_id IN (4,7,9).
        val selection = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            selection.append(events[i].id())
            if (i < events.size - 1) {
                selection.append(',')
            }
        }
        val fullSelection = selection.append(')')
        val cursor: Cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), fullSelection.toString(),
            null, null, null, null
        )
        // The finally closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Rows sharing an event id are grouped into one set, created the first time that
                // id appears.
                var entries = metadataById[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadataById[eventId] = entries
                }
                entries.add(EventStore.MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Events without metadata stay as loaded; the others are rebuilt with all their entries
        // added and replaced in place, so the list keeps its order and size.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (!metadataById.containsKey(event.id())) {
                continue
            }
            val eventBuilder = event.event().toBuilder()
            for (entry in metadataById[event.id()]!!) {
                eventBuilder.addMetadata(entry.key, entry.value)
            }
            iterator.set(StoredEventImpl(event.id(), event.destination(), eventBuilder.build()))
        }
        return events
    }

    fun onTransformationUpdated(transformInfo: TransformInfo) {
        val pipeline = target as ImagePipeline
        var format = GlChecks.InputFormat.DEFAULT
        // YUV input is chosen only when the request's camera has a transform and the update
        // reports YUV output; in every other case the format stays DEFAULT.
        if ((extra as PreviewSurfaceRequest).camera.hasTransform() && transformInfo.yuvOutput) {
            format = GlChecks.InputFormat.YUV
        }
        val renderer = pipeline.renderer
        // Both checks run before the renderer is touched, so this expects an initialized renderer
        // and a call on its GL thread.
        GlChecks.checkInitState(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        // The renderer is reconfigured only on a real format change, reusing its pending surface.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.reconfigure(renderer.pendingSurface)
        }
    }

    override fun onSurfaceRequested(request: PreviewSurfaceRequest) {
        val binder = target as PreviewBinder
        // With neither a preview nor an analysis output the request gets no surface here.
        if (binder.previewOutput != null || binder.analysisOutput != null) {
            val entry = binder.textureEntry!!
            val surfaceTexture: SurfaceTexture = entry.surfaceTexture()
            // The texture buffer is sized to the requested resolution before it is wrapped, so a
            // 1280 by 720 request gets a 1280 by 720 buffer.
            surfaceTexture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
            val surface = Surface(surfaceTexture)
            val consumer = ResultConsumer(1)
            request.provideSurface(surface, extra as Executor, consumer)
        }
    }

    /**
     * Both branches return null.
     */
    override fun execute(): Any? {
        when (adapterType) {
            3 -> {
                (target as UploadTask).eventStore.recordSuccess(extra as Iterable<*>)
                return null
            }
            else -> {
                val uploadTask = target as UploadTask
                for (entry in (extra as HashMap<*, *>).entries) {
                    // Each map entry is one key and its count: an entry mapping a key to 5 records
                    // 5 dropped events under that key with the invalid-payload reason.
                    val count = (entry.value as Int).toLong()
                    val reason = LogEventDropped.Reason.INVALID_PAYLOD
                    val key = entry.key as String
                    uploadTask.healthMetrics.recordDropped(count, reason, key)
                }
                return null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (adapterType) {
            7 -> {
                val flashTask = target as StillCaptureFlow.ScreenFlashTask
                val executor = Utils.mainThreadExecutor()
                val pending = extra as AtomicReference<*>
                // The flash dispatch runs on the main thread and receives both the pending
                // reference and the completer.
                executor.execute(DispatchTask(flashTask, pending, completer, 13))
                return "OnScreenFlashStart"
            }
            12 -> {
                val runtime = target as CameraRuntime
                // The start time is taken before posting, so any delay in the runtime's executor
                // counts toward the measured init time.
                val startTime = SystemClock.elapsedRealtime()
                val context = extra as Context
                val executor = runtime.executor
                executor.execute(InitTask(runtime, context, executor, 1, completer, startTime))
                return "CameraX initInternal"
            }
            else -> {
                val request = target as PreviewSurfaceRequest
                (extra as AtomicReference<Any?>).set(completer)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
        }
    }

    /**
     * Both branches pass target to the listener in extra instead of the reader that fired, so the
     * listener sees the wrapping reader.
     */
    override fun onImageAvailable(reader: ImageReaderHandle) {
        when (adapterType) {
            0 -> {
                val forwardingReader = target as ForwardingImageReader
                (extra as ImageReaderHandle.ImageListener).onImageAvailable(forwardingReader)
            }
            else -> {
                val imageReader = target as androidx.camera.core.g_2
                (extra as ImageReaderHandle.ImageListener).onImageAvailable(imageReader)
            }
        }
    }
}
