/*
 * Wraps many small deferred actions in one Runnable; taskType picks the action and payload is the
 * single object it casts and acts on. The actions include opening, reopening and refreshing a
 * camera after state checks, releasing or cancelling pipeline work, flushing a handler, draining a
 * task queue, notifying registry entries, driving lifecycle events, calling plugin helpers, and
 * loading an emoji font. Instances keep no other state, so each must be posted with a payload of
 * the type its branch expects. Branches read the payload's state when they run, not when the task
 * was created.
 */
package app.tasks

import android.graphics.Typeface
import android.hardware.camera2.CameraDevice
import android.os.Trace
import android.provider.FontsContract
import android.view.View
import androidx.lifecycle.Lifecycle
import camerabase.DeferredRelease
import camerabase.DispatchAction
import cameracore.ImageResource
import cameracore.UseCaseRegistry
import cameraimpl.CameraController
import cameraimpl.SessionController
import cameraimpl.SessionHandle
import cameraimpl.StillCaptureFlow
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.installations.FirebaseInstallations
import completion.CompletionSource
import controls.StateController
import host.Dispatcher
import host.HostController
import imaging.ImagePipeline
import imaging.PipelineSession
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import observers.RegistryClient
import processing.ProcessingNode
import processing.ProcessingPipeline
import scheduling.WorkRescheduler
import taskqueue.TaskQueue
import typeface.FontFiles
import typeface.TypefaceFactory
import util.Utils

/**
 * An unknown taskType falls to the else branch, which expects a LinkedHashSet of session handles.
 */
class TaskRunnable(val taskType: Int, val payload: Any?) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                val runner = (payload as ScheduledTask).owner.runner
                // When the owner has no runner yet, nothing is flushed.
                if (runner != null) {
                    runner.handler.flush()
                }
            }
            1 -> {
                val openTask = payload as CameraController.PendingOpenTask
                // State is checked when the task runs, so an open queued before the camera left
                // PENDING_OPEN or OPENING_WITH_ERROR is dropped.
                if (openTask.owner.state == CameraController.State.PENDING_OPEN ||
                    openTask.owner.state == CameraController.State.OPENING_WITH_ERROR) {
                    openTask.owner.openCameraDevice(false)
                }
            }
            2 -> {
                val refreshTask = payload as CameraController.SessionRefreshTask
                // A refresh posted while opened is skipped if the camera has since moved to any
                // other state.
                if (refreshTask.owner.state == CameraController.State.OPENED) {
                    refreshTask.owner.refreshSession()
                }
            }
            3 -> {
                (payload as ListenableFuture<*>).cancel(true)
            }
            4 -> {
                (payload as ImageResource).close()
            }
            5 -> {
                val pipeline = payload as ImagePipeline
                // The flag is set before tryRelease, so the attempt runs with the pipeline already
                // marked released.
                pipeline.released = true
                pipeline.tryRelease()
            }
            6 -> {
                (payload as DeferredRelease).complete()
            }
            7 -> {
                val requests = (payload as PipelineSession).requests
                // A null map means there are no requests to cancel.
                if (requests != null) {
                    for (request in requests.values) {
                        request.cancel()
                    }
                }
            }
            8 -> {
                val node = payload as ProcessingNode
                // As with the pipeline, the flag is set before the release attempt.
                node.released = true
                node.tryRelease()
            }
            9 -> {
                val requests = (payload as ProcessingPipeline).requests
                if (requests != null) {
                    for (request in requests.values) {
                        request.cancel()
                    }
                }
            }
            10 -> {
                val client = payload as RegistryClient
                // refresh runs before the registry lock is taken; keys missing from the entries
                // are skipped rather than notified.
                client.refresh()
                val registry = client.registry
                val keys = client.keys
                synchronized(registry.lock) {
                    // Without an explicit key set every registered entry is notified.
                    for (key in keys ?: registry.entries.keys) {
                        if (registry.entries.containsKey(key)) {
                            registry.notifyEntry(registry.entries[key]!!)
                        }
                    }
                }
            }
            11 -> {
                payload as StateController.Listener
            }
            12 -> {
                val rescheduler = payload as WorkRescheduler
                val action = DispatchAction(11, rescheduler)
                rescheduler.guard.runGuarded(action)
            }
            13 -> {
                androidx.fragment.app.D_2.c(View.INVISIBLE, payload as ArrayList<*>)
            }
            14 -> {
                androidx.fragment.app.g_2.a(payload as androidx.fragment.app.g_2)
            }
            15 -> {
                val owner = payload as androidx.lifecycle.w_2
                val resumedCount = owner.c
                val registry = owner.g
                if (resumedCount == 0) {
                    owner.d = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs d as well as b to be 0, so within one run ON_PAUSE, when
                // dispatched, always comes first.
                if (owner.b == 0 && owner.d) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    owner.e = true
                }
            }
            16 -> {
                val pendingTask = payload as Dispatcher.PendingTask
                val runnable = pendingTask.pendingRunnable
                // The runnable is cleared only after it returns, so a second run does nothing,
                // while one that throws stays set.
                if (runnable != null) {
                    runnable.run()
                    pendingTask.pendingRunnable = null
                }
            }
            17 -> {
                HostController.dispatch(payload as HostController)
            }
            18 -> {
                FirebaseInstallations.d(payload as FirebaseInstallations)
            }
            19 -> {
                PlatformViewsController.c(payload as PlatformViewsController)
            }
            20 -> {
                FlutterFirebasePluginRegistry.a(payload as CompletionSource)
            }
            21 -> {
                (payload as MethodChannel.Result).notImplemented()
            }
            22 -> {
                loadEmojiTypeface()
            }
            23 -> {
                // Runs queued tasks until the queue is empty or a task is active.
                while (true) {
                    val queue = payload as TaskQueue
                    val pending = queue.pending
                    if (pending.isEmpty() || queue.activeTask != null) {
                        return
                    }
                    // The head runs before it is removed and the queue is re-read on each pass, so
                    // a task that sets an active task stops the drain right after its own removal;
                    // one that throws stays at the head.
                    pending[0].runnable.run()
                    pending.removeAt(0)
                }
            }
            24 -> {
                (payload as CameraDevice).close()
            }
            25 -> {
                val reopenTask = payload as CameraController.ReopenMonitor.ReopenTask
                // A cancelled reopen is skipped; otherwise checkState requires one of the two
                // reopening states.
                if (!reopenTask.cancelled) {
                    Utils.checkState(
                        reopenTask.parent.owner.state == CameraController.State.REOPENING ||
                            reopenTask.parent.owner.state == CameraController.State.REOPENING_QUIRK,
                        null
                    )
                    // Both paths open with true; only the choice between a forced and a normal
                    // open depends on the parent monitor.
                    if (reopenTask.parent.shouldForceReopen()) {
                        reopenTask.parent.owner.forceOpenCameraDevice(true)
                    } else {
                        reopenTask.parent.owner.openCameraDevice(true)
                    }
                }
            }
            26 -> {
                (payload as StillCaptureFlow.CaptureStep).callback.onComplete()
            }
            27 -> {
                (payload as UseCaseRegistry.ActiveSet).clear()
            }
            28 -> {
                val controller = payload as SessionController
                // Pending requests are issued under the controller lock and cleared in finally, so
                // they are dropped even when issuing throws and are not retried.
                synchronized(controller.lock) {
                    if (!controller.pendingRequests.isEmpty()) {
                        try {
                            controller.issueRequests(controller.pendingRequests)
                        } finally {
                            controller.pendingRequests.clear()
                        }
                    }
                }
            }
            else -> {
                for (item in payload as LinkedHashSet<*>) {
                    val handle = item as SessionHandle
                    // Each handle's own state callback is told its session finished, in the set's
                    // insertion order.
                    handle.stateCallback().onSessionFinished(handle)
                }
            }
        }
    }

    // Loads the emoji font and reports the result to the loader's callback.
    private fun loadEmojiTypeface() {
        val loader = payload as androidx.emoji2.text.f_2.b_2
        // The null check on h is made under the lock on d, the lock used again when results are
        // delivered; with h null no font is fetched.
        synchronized(loader.d) {
            if (loader.h == null) {
                return
            }
        }
        try {
            // The status code of the fetched font info decides whether a typeface is built at all.
            val fontInfo = loader.c()
            val statusCode = fontInfo.statusCode
            if (statusCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized(loader.d) {
                }
            }
            // Any status other than RESULT_CODE_OK is thrown here and reported through the failure
            // path below.
            if (statusCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($statusCode)")
            }
            val metadataRepo: androidx.emoji2.text.g_2
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.a
                val typeface = TypefaceFactory.impl.createFromFontInfo(context, arrayOf(fontInfo), Typeface.NORMAL)
                val buffer = FontFiles.mapFile(loader.a, fontInfo.fontUri)
                // A missing typeface or mapped font file fails the load through the outer catch.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    // The metadata is read from the mapped font buffer and paired with the
                    // typeface.
                    metadataRepo = androidx.emoji2.text.g_2(typeface, Utils.readMetadata(buffer))
                } catch (e: Throwable) {
                    Trace.endSection()
                    throw e
                }
                Trace.endSection()
            } catch (e: Throwable) {
                Trace.endSection()
                throw e
            }
            Trace.endSection()
            // The callback is read again under the lock with a null-safe call, so a callback
            // cleared meanwhile receives nothing, and b runs after the delivery.
            synchronized(loader.d) {
                loader.h?.b(metadataRepo)
            }
            loader.b()
        } catch (e: Throwable) {
            // Failures from any step above, including a status other than OK, arrive here and are
            // handed to the callback's a under the same lock before b runs.
            synchronized(loader.d) {
                loader.h?.a(e)
            }
            loader.b()
        }
    }
}
