/*
 * Gives the rest of the SDK one shared instance of each API, tracking, capture and storage helper,
 * created on first access rather than at startup. Each public property reads the value of a
 * private Lazy declared at the bottom, so the first call anywhere constructs the object and every
 * later call returns the same one. The `*Shared` twins only forward to the plain property, so
 * Kotlin and Java callers get the same instance. Nothing is ever reset, so instances live as long
 * as the object.
 */
package app.network.provider

import app.SdkApi
import app.upload.RecorderApiHandler
import app.upload.UploadApiHandler
import app.interceptors.helpers.InterceptHelper
import app.storage.files.VisitorUtils
import app.tracking.CacheHandler
import app.tracking.SessionHandler
import app.tracking.connection.ConnectionTrackingHandler
import app.tracking.error.ANRTrackingHandler
import app.tracking.error.CrashTrackingHandler
import app.tracking.event.TrackingHandler
import app.tracking.identify.IdentifyHandler
import app.tracking.video.handlers.ApplicationTimeInfoHandler
import app.tracking.video.handlers.ScreenLifecycleHandler
import app.tracking.video.handlers.VideoCaptureHandler
import app.tracking.video.handlers.screencapture.BlueprintScreenshotHandler
import app.tracking.video.handlers.screencapture.NativeScreenshotHandler
import app.tracking.video.handlers.screencapture.NoRenderingScreenshotHandler
import app.tracking.video.handlers.screencapture.WireframeScreenshotHandler

/**
 * Holds the lazily created singletons; the `*Shared` accessors are static for Java callers.
 */
internal object ServiceLocator {
    @JvmStatic
    val sdkApiShared
        get() = sdkApi

    /**
     * Reading value runs the constructor on first access; constructors that read other
     * ServiceLocator properties build those too, so two constructors that read each other would
     * recurse.
     */
    val sdkApi: SdkApi
        get() = sdkApiLazy.value

    @JvmStatic
    val recorderApiHandlerShared
        get() = recorderApiHandler

    val recorderApiHandler: RecorderApiHandler
        get() = recorderApiHandlerLazy.value

    @JvmStatic
    val uploadApiHandlerShared
        get() = uploadApiHandler

    val uploadApiHandler: UploadApiHandler
        get() = uploadApiHandlerLazy.value

    val crashTrackingHandler: CrashTrackingHandler
        get() = crashTrackingHandlerLazy.value

    val anrTrackingHandler: ANRTrackingHandler
        get() = anrTrackingHandlerLazy.value

    @JvmStatic
    val trackerShared
        get() = tracker

    val tracker: TrackingHandler
        get() = trackerLazy.value

    val screenLifecycleHandler: ScreenLifecycleHandler
        get() = screenLifecycleHandlerLazy.value

    @JvmStatic
    val videoCaptureHandlerShared
        get() = videoCaptureHandler

    val videoCaptureHandler: VideoCaptureHandler
        get() = videoCaptureHandlerLazy.value

    val noRenderingScreenshotHandler: NoRenderingScreenshotHandler
        get() = noRenderingScreenshotHandlerLazy.value

    val nativeScreenshotHandler: NativeScreenshotHandler
        get() = nativeScreenshotHandlerLazy.value

    /**
     * This and iconBlueprintScreenshotHandler are two separate BlueprintScreenshotHandler
     * instances from separate Lazy fields, so state held in one is not seen through the other.
     */
    val blueprintScreenshotHandler: BlueprintScreenshotHandler
        get() = blueprintScreenshotHandlerLazy.value

    val iconBlueprintScreenshotHandler: BlueprintScreenshotHandler
        get() = iconBlueprintScreenshotHandlerLazy.value

    val wireframeScreenshotHandler: WireframeScreenshotHandler
        get() = wireframeScreenshotHandlerLazy.value

    val applicationTimeInfoHandler: ApplicationTimeInfoHandler
        get() = applicationTimeInfoHandlerLazy.value

    @JvmStatic
    val sessionHandlerShared
        get() = sessionHandler

    val sessionHandler: SessionHandler
        get() = sessionHandlerLazy.value

    @JvmStatic
    val cacheHandlerShared
        get() = cacheHandler

    val cacheHandler: CacheHandler
        get() = cacheHandlerLazy.value

    val identifyHandler: IdentifyHandler
        get() = identifyHandlerLazy.value

    @JvmStatic
    val visitorUtilsShared
        get() = visitorUtils

    val visitorUtils: VisitorUtils
        get() = visitorUtilsLazy.value

    val interceptHandler: InterceptHelper
        get() = interceptHandlerLazy.value

    @JvmStatic
    val connectionTrackingHandlerShared
        get() = connectionTrackingHandler

    val connectionTrackingHandler: ConnectionTrackingHandler
        get() = connectionTrackingHandlerLazy.value

    /**
     * lazy uses its default synchronized mode, so concurrent first calls build one instance; if a
     * constructor throws, the Lazy stays uninitialized and the next access tries again.
     */
    private val sdkApiLazy = lazy { SdkApi() }
    private val recorderApiHandlerLazy = lazy { RecorderApiHandler() }
    private val uploadApiHandlerLazy = lazy { UploadApiHandler() }
    private val crashTrackingHandlerLazy = lazy { CrashTrackingHandler() }
    private val anrTrackingHandlerLazy = lazy { ANRTrackingHandler() }
    private val trackerLazy = lazy { TrackingHandler() }
    private val screenLifecycleHandlerLazy = lazy { ScreenLifecycleHandler() }
    private val videoCaptureHandlerLazy = lazy { VideoCaptureHandler() }
    private val noRenderingScreenshotHandlerLazy = lazy { NoRenderingScreenshotHandler() }
    private val nativeScreenshotHandlerLazy = lazy { NativeScreenshotHandler() }
    private val blueprintScreenshotHandlerLazy = lazy { BlueprintScreenshotHandler() }
    /**
     * Same constructor as blueprintScreenshotHandlerLazy, kept in its own Lazy to give a distinct
     * instance.
     */
    private val iconBlueprintScreenshotHandlerLazy = lazy { BlueprintScreenshotHandler() }
    private val wireframeScreenshotHandlerLazy = lazy { WireframeScreenshotHandler() }
    private val applicationTimeInfoHandlerLazy = lazy { ApplicationTimeInfoHandler() }
    private val sessionHandlerLazy = lazy { SessionHandler() }
    private val cacheHandlerLazy = lazy { CacheHandler() }
    private val identifyHandlerLazy = lazy { IdentifyHandler() }
    private val visitorUtilsLazy = lazy { VisitorUtils() }
    private val interceptHandlerLazy = lazy { InterceptHelper() }
    private val connectionTrackingHandlerLazy = lazy { ConnectionTrackingHandler() }
}
