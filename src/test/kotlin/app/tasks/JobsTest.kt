/*
 * Robolectric tests for TaskRunnable and CallbackAdapter, each built from a type number and a
 * payload. TaskRunnableTest runs every task through a helper that idles the main looper
 * afterwards, so work posted there, such as camera open callbacks, has landed before the next
 * step. CallbackAdapterTest calls adapters directly and checks futures, events in an in-memory
 * event store, renderer state and listener calls.
 */
package app.tasks

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.util.Size
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import androidx.concurrent.futures.ResolvableFuture
import androidx.emoji2.text.f_2
import androidx.emoji2.text.g_2
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.w_2
import camerabase.*
import cameracore.*
import cameraimpl.*
import cameraimpl.CameraController.*
import com.google.firebase.installations.FirebaseInstallations
import completion.CompletionSource
import effects.*
import eventstore.*
import glutil.GlChecks.InputFormat
import glutil.GlRenderer
import host.*
import imaging.*
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference
import metrics.HealthMetrics
import metrics.LogEventDropped.Reason
import observers.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import preview.PreviewBinder
import priority.EventPriority
import processing.ProcessingPipeline
import queueitems.QueuedTask
import scheduling.*
import sync.SyncGuard
import taskqueue.TaskQueue
import transport.*
import typeface.FontInfo

/**
 * Registers camera "0" with the shadow camera manager so that the system service lists it.
 */
fun addCamera(context: Context) {
    val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * Each test gets a context in which camera "0" is listed.
     */
    private val context = RuntimeEnvironment.getApplication().also { addCamera(it) }

    private fun run(taskType: Int, payload: Any?) {
        TaskRunnable(taskType, payload).run()
        // Idling the main looper runs what the task posted there, such as the open callbacks that
        // CameraController gets through a main-looper handler.
        shadowOf(context.mainLooper).idle()
    }

    @Test
    fun opensWhilePendingRefreshesWhenOpenedAndClosesDevice() {
        val controller = CameraController(context, "0")
        // Before any open the device is null, and the test expects no session to be made.
        run(2, SessionRefreshTask(controller))
        assertNull(controller.session)
        // Camera "0" is listed, so the open goes ahead, and idling delivers onOpened before the
        // next line reads the device.
        run(1, PendingOpenTask(controller))
        val device = controller.device!!
        // This is a second open run while OPENED; the session made later must still hold the first
        // device.
        run(1, PendingOpenTask(controller))
        run(2, SessionRefreshTask(controller))
        assertSame(device, controller.session!!.device)
        // Type 24 is expected to close the device, after which building a capture request throws.
        run(24, device)
        assertThrows(IllegalStateException::class.java) { device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) }
    }

    @Test
    fun reopensOnlyInReopeningStates() {
        // Camera "5" is never listed, so a reopen can only fall back to PENDING_OPEN.
        val unlisted = CameraController(context, "5").apply { state = State.REOPENING }
        val task = ReopenMonitor.ReopenTask(unlisted.reopenMonitor).apply { cancelled = true }
        // A cancelled task is expected to leave the state unchanged.
        run(25, task)
        assertEquals(State.REOPENING, unlisted.state)
        task.cancelled = false
        run(25, task)
        assertEquals(State.PENDING_OPEN, unlisted.state)
        // Once in PENDING_OPEN, a further reopen is expected to throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { run(25, task) }
        val forced = CameraController(context, "0").apply { state = State.REOPENING_QUIRK }
        // ERROR_CAMERA_IN_USE makes shouldForceReopen true, and the listed camera is expected to
        // reach OPENED.
        forced.reopenMonitor.lastError = CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
        run(25, ReopenMonitor.ReopenTask(forced.reopenMonitor))
        assertEquals(State.OPENED, forced.state)
    }

    @Test
    fun completesReleasesStepsAndHandles() {
        val deferred = DeferredRelease()
        run(6, deferred)
        var completed = false
        run(26, StillCaptureFlow.CaptureStep { completed = true })
        val active = UseCaseRegistry.ActiveSet().apply { add("preview") }
        run(27, active)
        // Each task is expected to act on its payload: the release future is done, the step's
        // callback is called and the active set is emptied.
        assertTrue(deferred.future.isDone && completed && active.isEmpty())
        val told = ArrayList<SessionHandle>()
        val callback = SessionHandle.StateCallback { told.add(it) }
        // A linked set keeps insertion order, so told must list the three handles in that order,
        // each once.
        val handles = linkedSetOf(SessionHandle(callback), SessionHandle(callback), SessionHandle(callback))
        run(99, handles)
        assertEquals(handles.toList(), told)
    }

    @Test
    fun issuesPendingRequestsOnceAndClearsThem() {
        val controller = SessionController(null)
        // CaptureRequestConfig has no equals of its own, so the issued list is compared by
        // identity.
        val request = CaptureRequestConfig(emptyMap())
        controller.pendingRequests.add(request)
        run(28, controller)
        // The second run finds the pending list empty, so the request is issued only once.
        run(28, controller)
        assertEquals(listOf(request), controller.captureSession.issued)
        controller.close()
        controller.pendingRequests.add(request)
        // CaptureSessionBase.issue throws once closed, and the pending list is still expected to
        // end up empty.
        assertThrows(IllegalStateException::class.java) { run(28, controller) }
        assertTrue(controller.pendingRequests.isEmpty())
    }

    @Test
    fun cancelsFuturesAndRequests() {
        val completers = ArrayList<CallbackToFutureAdapter.Completer<Any?>>()
        // getFuture calls the resolver at once, so completers[i] belongs to futures[i].
        val futures = List(3) { CallbackToFutureAdapter.getFuture<Any?> { completers.add(it) } }
        // Type 3 cancels a future directly; types 7 and 9 cancel the requests held by a session
        // and by a pipeline.
        run(3, futures[0])
        run(7, PipelineSession(ImagePipeline(GlRenderer()), mapOf(1 to PendingRequest(completers[1]))))
        run(9, ProcessingPipeline(PipelineNode(null), mapOf(1 to PendingRequest(completers[2]))))
        // A session whose requests are null is expected not to throw.
        run(7, PipelineSession(ImagePipeline(GlRenderer())))
        assertTrue(futures.all { it.isCancelled })
    }

    @Test
    fun releasesImagesPipelinesAndNodes() {
        // The values 100 and 0 are the quality and rotation, which closing ignores.
        val image = ImageResource(ByteArray(1), 100, 0)
        val pipeline = ImagePipeline(GlRenderer())
        val node = PipelineNode(PipelineSession(ImagePipeline(GlRenderer())))
        // The node's pipeline is kept here, because the node drops its reference when it is
        // released.
        val held = node.pipeline!!
        run(4, image)
        run(5, pipeline)
        run(8, node)
        assertTrue(image.data == null && pipeline.renderer.released && held.renderer.released)
    }

    @Test
    fun flushesOwnersQueueUntilEmptyOrActive() {
        val queue = TaskQueue()
        val log = ArrayList<String>()
        // failing throws, so any flush that reaches it ends with its exception.
        val failing = QueuedTask { throw IllegalStateException() }
        queue.pending.add(QueuedTask { log.add("first") })
        queue.pending.add(QueuedTask { queue.activeTask = failing })
        queue.pending.add(failing)
        val owner = ScheduledTask.Owner(null)
        // With no runner the owner reaches no queue, and all three tasks are expected to stay.
        run(0, ScheduledTask(owner))
        assertEquals(3, queue.pending.size)
        owner.runner = ScheduledTask.Runner(queue)
        // first runs, then the second task sets activeTask, which is expected to stop the flush
        // before failing runs.
        run(0, ScheduledTask(owner))
        assertEquals(listOf("first"), log)
        queue.activeTask = null
        // The failing task throws out of the flush and is expected to stay in the queue.
        assertThrows(IllegalStateException::class.java) { run(23, queue) }
        assertEquals(listOf(failing), queue.pending)
    }

    @Test
    fun notifiesRegisteredKeysAfterRefresh() {
        val registry = ObserverRegistry()
        val notified = ArrayList<String>()
        var client: RegistryClient? = null
        for (name in listOf("a", "b")) {
            // Each observer reads client when it runs, so it reports the refresh count of
            // whichever client is current.
            registry.entries[ObserverRegistry.Key(name)] = ObserverEntry { notified.add(name + client!!.refreshCount) }
        }
        client = RegistryClient(registry, setOf(ObserverRegistry.Key("b"), ObserverRegistry.Key("gone")))
        // Only the listed key that exists is notified, after one refresh, giving b1; the missing
        // key is skipped.
        run(10, client)
        client = RegistryClient(registry, null)
        // A null key set is expected to notify every entry, and the new client again has one
        // refresh.
        run(10, client)
        // HashMap order is not fixed, so all but the first notification are sorted before
        // comparing.
        assertEquals(listOf("b1", "a1", "b1"), notified.take(1) + notified.drop(1).sorted())
    }

    @Test
    fun runsPendingRunnableOnceThroughHost() {
        run(11, object : controls.StateController.Listener {})
        // Type 11 accepts a StateController.Listener and is expected to fail with
        // ClassCastException on anything else.
        assertThrows(ClassCastException::class.java) { run(11, "not a listener") }
        var ran = 0
        val task = Dispatcher.PendingTask { ran++ }
        run(17, HostController(task))
        // Dispatching through the host and a direct type 16 run together run the runnable once and
        // leave pendingRunnable null.
        run(16, task)
        assertEquals(1, ran)
        assertNull(task.pendingRunnable)
        val failing = Runnable { throw IllegalStateException() }
        val failingTask = Dispatcher.PendingTask(failing)
        // A runnable that throws is expected to stay pending.
        assertThrows(IllegalStateException::class.java) { run(16, failingTask) }
        assertSame(failing, failingTask.pendingRunnable)
    }

    @Test
    fun callsOutsideCode() {
        val views = arrayListOf(View(context), View(context))
        // Both views are expected to end up INVISIBLE.
        run(13, views)
        val fragment = androidx.fragment.app.g_2().also { run(14, it) }
        val installations = FirebaseInstallations().also { run(18, it) }
        val platformViews = PlatformViewsController().also { run(19, it) }
        val source = CompletionSource().also { run(20, it) }
        var answered = false
        run(21, MethodChannel.Result { answered = true })
        // The ran flags, the completed source and the answered result are what types 14 and 18 to
        // 21 are checked by.
        assertTrue(views.all { it.visibility == View.INVISIBLE } && fragment.ran && installations.ran && platformViews.ran)
        assertTrue(source.completed && answered)
    }

    @Test
    fun pausesAndStopsProcessLifecycle() {
        // With b at its default, the test expects ON_PAUSE then ON_STOP in g.events and both d and
        // e set; with b at 1, only ON_PAUSE.
        val idle = w_2()
        run(15, idle)
        assertEquals(listOf(Event.ON_PAUSE, Event.ON_STOP), idle.g.events)
        assertTrue(idle.d && idle.e)
        val started = w_2().apply { b = 1 }
        run(15, started)
        assertEquals(listOf(Event.ON_PAUSE), started.g.events)
    }

    // An OpenType font with one table under tag, holding the data map 'Emji'.
    private fun font(tag: String, status: Int): FontInfo {
        // The bytes are laid out for the offsets that readMetadata walks, with tag naming the only
        // table; the test expects the 'Emji' data to read back as 7, 8, 9.
        val bytes = ByteBuffer.allocate(59).putInt(0x00010000).putInt(0x00010000).putInt(0)
            .put(tag.toByteArray()).putInt(0).putInt(28).putInt(31)
            .putInt(1).putInt(0).putInt(28).putInt(1).put("Emji".toByteArray()).putInt(28).putInt(3).put(byteArrayOf(7, 8, 9))
        // The bytes go to a temporary file so that the uri carries a file path; the file is
        // deleted when the JVM exits.
        val file = File.createTempFile("font", ".ttf").apply { deleteOnExit(); writeBytes(bytes.array()) }
        return FontInfo(Uri.fromFile(file), status)
    }

    private fun load(info: FontInfo): Any? {
        // Whichever callback method is called sets outcome: b with the result, a with the error.
        var outcome: Any? = null
        val loader = f_2.b_2(context, info, object : f_2.Callback {
            override fun b(repo: g_2) {
                outcome = repo
            }

            override fun a(error: Throwable) {
                outcome = error
            }
        })
        run(22, loader)
        // After the run, h is expected to be null.
        assertNull(loader.h)
        return outcome
    }

    @Test
    fun loadsEmojiFontOrReportsFailure() {
        // A 'meta' table with status 0 yields the data, status 1 fails with a message naming the
        // status, and a font whose only table is 'name' leads to readMetadata's IOException.
        assertArrayEquals(byteArrayOf(7, 8, 9), (load(font("meta", 0)) as g_2).metadata)
        assertEquals("fetchFonts result is not OK. (1)", (load(font("meta", 1)) as Throwable).message)
        assertTrue(load(font("name", 0)) is IOException)
        // A null callback must not make the run throw.
        run(22, f_2.b_2(context, font("meta", 0), null))
    }
}

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val renderer = GlRenderer()
    private val pipeline = ImagePipeline(renderer)
    /**
     * With a null name the database lives in memory for each test; the batch size is 3.
     */
    private val store = EventStore(context, EventStore.Config(3), null)
    /**
     * A VERY_LOW destination with null extras, which matches rows from insert, whose extras stay
     * NULL.
     */
    private val destination = DestinationImpl("backend", EventPriority.VERY_LOW, null)
    /**
     * A single-threaded scheduler for the flash timeouts.
     */
    private val flashExecutor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Returns the cause that get rethrows wrapped in an ExecutionException.
     */
    private fun failure(future: Future<*>) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    @Test
    fun checksSurfacesForCaptureSession() {
        val managed = arrayListOf(ManagedSurface(), ManagedSurface())
        val adapter = CallbackAdapter(0, CaptureSessionBase(), managed)
        // An empty list fails with IllegalArgumentException, a null at index 1 names managed[1],
        // and a full list comes back unchanged.
        assertTrue(failure(adapter.apply(emptyList<Any>())) is IllegalArgumentException)
        assertSame(managed[1], (failure(adapter.apply(listOf("s1", null))) as ManagedSurface.SurfaceClosedError).surface)
        assertEquals(listOf("s1", "s2"), adapter.apply(listOf("s1", "s2")).get())
    }

    /**
     * Starts a capture through type 2 with one config that holds the given options, and returns
     * its future.
     */
    private fun takePicture(session: PipelineSession?, vararg options: Pair<String, Any?>) = CallbackAdapter(
        2, CaptureProcessor(ProcessingPipeline(PipelineNode(session))), arrayListOf(CaptureRequestConfig(mapOf(*options)))
    ).apply(null)

    @Test
    fun takesPictureWithFirstConfigOptions() {
        val session = PipelineSession(pipeline)
        // 80 and 90 come from the options; without them, 100 and 0 are expected.
        val image = takePicture(session, CaptureRequestConfig.OPTION_JPEG_QUALITY to 80, CaptureRequestConfig.OPTION_ROTATION to 90)
            .get() as ImageResource
        assertEquals(80 to 90, image.jpegQuality to image.rotationDegrees)
        val defaults = takePicture(session).get() as ImageResource
        assertEquals(100 to 0, defaults.jpegQuality to defaults.rotationDegrees)
        // A null rotation throws NullPointerException from apply itself, not through the future.
        assertThrows(NullPointerException::class.java) { takePicture(session, CaptureRequestConfig.OPTION_ROTATION to null) }
        // A node without a session has no pipeline, and the future is expected to fail with this
        // message.
        assertEquals("Failed to take picture: pipeline is not ready.", failure(takePicture(null))!!.message)
    }

    @Test
    fun closesSessionAndReturnsRelease() {
        val controller = SessionController(null)
        val release = DeferredRelease()
        // Type 6 is expected to close the session, complete the release and return a future that
        // is already done.
        assertTrue(CallbackAdapter(6, controller, release).apply(null).isDone)
        assertTrue(controller.captureSession.closed && release.future.isDone)
    }

    @Test
    fun boundsScreenFlashByTimeout() {
        // The screen does nothing, so only pending can end the flash.
        val flashTask = StillCaptureFlow.ScreenFlashTask(flashExecutor) {}
        val pending = ResolvableFuture.create<Any?>()
        val result = CallbackAdapter(8, flashTask, pending).apply(null)
        // Resolving pending is expected to resolve the result with the same value.
        pending.set("lit")
        assertEquals("lit", result.get())
        // A pending future that is never resolved leaves the timeout to fail the result with
        // TimeoutException.
        assertTrue(failure(CallbackAdapter(8, flashTask, ResolvableFuture.create<Any?>()).apply(null)) is TimeoutException)
    }

    @Test
    fun startsScreenFlashOnMainThread() {
        var lit: Runnable? = null
        val pending = AtomicReference<Any?>()
        // The adapter serves as the resolver, and its tag shows in the future's toString.
        val future = getFuture(CallbackAdapter(7, StillCaptureFlow.ScreenFlashTask(flashExecutor) { lit = it }, pending))
        assertTrue(future.toString().contains("OnScreenFlashStart"))
        // Idling runs the work posted to the main looper, which is expected to park a completer in
        // pending.
        shadowOf(context.mainLooper).idle()
        assertNotNull(pending.get())
        // Calling the screen's onLit is expected to complete the future.
        lit!!.run()
        assertTrue(future.isDone)
    }

    @Test
    fun initialisesRuntimeOnItsExecutorAndParksCompleter() {
        val queue = ArrayList<Runnable>()
        // Work is queued, not run, until the test runs it.
        val runtime = CameraRuntime(Executor { queue.add(it) })
        val future = getFuture(CallbackAdapter(12, runtime, context))
        assertTrue(future.toString().contains("CameraX initInternal"))
        // The camera is added before the queued work runs, and the ids read at that point are
        // expected to include it.
        addCamera(context)
        queue.forEach { it.run() }
        assertTrue(future.isDone)
        assertEquals(listOf("0"), runtime.cameraIds)
        val request = PreviewSurfaceRequest(CameraInfo(false), Size(1, 1))
        val parked = AtomicReference<Any?>()
        // Type 5 is expected to park its completer in parked and tag the future with the request's
        // hash code.
        val surfaceFuture = getFuture(CallbackAdapter(5, request, parked))
        assertTrue(surfaceFuture.toString().contains("SurfaceRequest-surface-recreation(${request.hashCode()})"))
        (parked.get() as CallbackToFutureAdapter.Completer<Any?>).set("surface")
        assertEquals("surface", surfaceFuture.get())
    }

    @Test
    fun switchesInputFormatOnGlThread() {
        val adapter = CallbackAdapter(0, pipeline, PreviewSurfaceRequest(CameraInfo(true), Size(4, 4)))
        // Before renderer.init the update is expected to throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { adapter.onTransformationUpdated(TransformInfo(true)) }
        renderer.init()
        // Without YUV output nothing is configured; with it, a camera with a transform gives YUV
        // and one without gives DEFAULT.
        adapter.onTransformationUpdated(TransformInfo(false))
        assertNull(renderer.configuredFormat)
        adapter.onTransformationUpdated(TransformInfo(true))
        assertEquals(InputFormat.YUV, renderer.configuredFormat)
        CallbackAdapter(0, pipeline, PreviewSurfaceRequest(CameraInfo(false), Size(4, 4))).onTransformationUpdated(TransformInfo(true))
        assertEquals(InputFormat.DEFAULT, renderer.configuredFormat)
        var offThread: Throwable? = null
        // The same call from another thread is expected to throw IllegalStateException.
        Thread { offThread = runCatching { adapter.onTransformationUpdated(TransformInfo(true)) }.exceptionOrNull() }
            .apply { start() }.join()
        assertTrue(offThread is IllegalStateException)
    }

    @Test
    fun answersSurfaceRequestOnlyWithAnOutput() {
        val request = PreviewSurfaceRequest(CameraInfo(false), Size(640, 480))
        val binder = PreviewBinder(null, null, PreviewBinder.TextureEntry(SurfaceTexture(0)))
        // With neither a preview nor an analysis output, the request is expected to stay without a
        // surface.
        CallbackAdapter(0, binder, Executor(Runnable::run)).onSurfaceRequested(request)
        assertNull(request.surface)
        binder.analysisOutput = "analysis"
        // An analysis output alone is enough for the request to get a valid surface.
        CallbackAdapter(0, binder, Executor(Runnable::run)).onSurfaceRequested(request)
        assertTrue(request.surface!!.isValid)
    }

    @Test
    fun passesReaderOnToListener() {
        val received = ArrayList<Any>()
        val wrapping = ForwardingImageReader(androidx.camera.core.g_2())
        val other = androidx.camera.core.g_2()
        // The listener is expected to get the adapter's own reader, not the argument: wrapping
        // first, then other.
        CallbackAdapter(0, wrapping, ImageReaderHandle.ImageListener { received.add(it) }).onImageAvailable(other)
        CallbackAdapter(1, other, ImageReaderHandle.ImageListener { received.add(it) }).onImageAvailable(wrapping)
        assertEquals(listOf(wrapping, other), received)
    }

    private fun insert(priority: EventPriority, payload: String, vararg metadata: String) {
        // Inserts an event for backend 'backend' under the priority's ordinal; its extras stay
        // NULL.
        store.writableDatabase.execSQL(
            "INSERT INTO events (backend_name, priority, payload) VALUES ('backend', ?, ?)", arrayOf(priority.ordinal, payload)
        )
        for (name in metadata) {
            // Each metadata row attaches to the highest id, which is the event just inserted, with
            // the value 'v'.
            store.writableDatabase.execSQL("INSERT INTO event_metadata SELECT max(_id), ?, 'v' FROM events", arrayOf(name))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun load() = CallbackAdapter(0, store, destination).call(store.readableDatabase) as List<StoredEvent>

    @Test
    fun loadsBatchWithMetadata() {
        insert(EventPriority.DEFAULT, "other", "k")
        insert(EventPriority.VERY_LOW, "own1", "a", "b")
        insert(EventPriority.VERY_LOW, "own2")
        insert(EventPriority.HIGHEST, "late")
        // With a batch size of 3, the two VERY_LOW events come first in insertion order, then the
        // DEFAULT event fills the last slot and the HIGHEST one is left out; each event keeps its
        // own metadata keys.
        val events = load()
        assertEquals(listOf("own1", "own2", "other"), events.map { it.event().payload })
        assertEquals(listOf(setOf("a", "b"), setOf(), setOf("k")), events.map { it.event().metadata.keys })
    }

    @Test
    fun recordsUploadsAndDroppedCounts() {
        insert(EventPriority.VERY_LOW, "sent", "a")
        insert(EventPriority.VERY_LOW, "kept", "b")
        val task = UploadTask(store, HealthMetrics())
        // Type 3 records the first event as uploaded, which removes it and its metadata row a,
        // leaving only b's row.
        CallbackAdapter(3, task, load().take(1)).execute()
        assertEquals(listOf("kept"), load().map { it.event().payload })
        assertEquals(1L, store.readableDatabase.compileStatement("SELECT count(*) FROM event_metadata").simpleQueryForLong())
        val counts = hashMapOf("a" to 2, "b" to 5)
        // Two runs add the counts twice: a gives 2 + 2 = 4 and b gives 5 + 5 = 10, all under
        // INVALID_PAYLOD.
        repeat(2) { CallbackAdapter(0, task, counts).execute() }
        assertEquals(mapOf(("a" to Reason.INVALID_PAYLOD) to 4L, ("b" to Reason.INVALID_PAYLOD) to 10L), task.healthMetrics.dropped)
    }

    @Test
    fun reschedulesEachDestinationUnderGuard() {
        insert(EventPriority.VERY_LOW, "1")
        insert(EventPriority.VERY_LOW, "2")
        // There are three events, but only two distinct destinations.
        insert(EventPriority.HIGHEST, "3")
        val guard = SyncGuard()
        val scheduled = ArrayList<Destination>()
        // The scheduler records a call only while the guard's lock is held.
        val scheduler = WorkRescheduler.Scheduler { if (Thread.holdsLock(guard.lock)) scheduled.add(it) }
        TaskRunnable(12, WorkRescheduler(store, scheduler, guard)).run()
        // Each destination is expected once; sorting by priority ordinal puts VERY_LOW before
        // HIGHEST.
        assertEquals(listOf(destination, DestinationImpl("backend", EventPriority.HIGHEST, null)), scheduled.sortedBy { it.priority })
    }
}
