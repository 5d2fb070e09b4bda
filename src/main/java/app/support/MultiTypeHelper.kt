/*
 * Groups unrelated small implementations behind one class whose integer kind picks what
 * construct() and createService() return. The other interface methods ignore kind and either
 * return fixed answers or delegate to the platform. create() makes a cached thread pool that
 * close() shuts down when handed back. The companion holds static helpers: an HTTP GET with an
 * optional ETag check, cursor deletion widened over spans for an InputConnection, and a copy of
 * String and Int map entries into a JSONObject. createTrackSelections builds one AdaptiveChoice
 * per non-empty selection definition.
 */
package app.support

import app.analytics.EventLogger
import app.announce.EventAnnouncer
import app.codec.CodecCatalog
import app.collect.ItemList
import app.collect.SourceList
import app.concurrent.NamedThreadFactory
import app.concurrent.ServiceFactory
import app.concurrent.TaskQueue
import app.config.Defaults
import app.decoder.InputBuffer
import app.format.FormatHolder
import app.inject.ValueProvider
import app.json.InstanceConstructor
import app.json.OrderedTreeMap
import app.lifecycle.ExecutorRegistry
import app.logging.Logger
import app.messaging.MessageTarget
import app.playback.SampleSource
import app.rpc.SharedResource
import app.rpc.ThreadFactories
import app.selection.AdaptiveChoice
import app.selection.SelectionDefinition
import app.selection.TrackChoice
import app.tracks.TrackSet

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Bundle
import android.os.PowerManager
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputConnection

import androidx.emoji2.text.t_2

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.yandex.metrica.network.NetworkClient
import com.yandex.metrica.network.Request
import com.yandex.metrica.network.Response

import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.net.ssl.SSLSocketFactory

import org.json.JSONObject

/**
 * kind is fixed at construction, and only construct() (21, 22, else) and createService() (6, else)
 * read it. Every other call gives the same answer for every instance.
 */
open class MultiTypeHelper(
    val kind: Int
) : CodecCatalog, ServiceFactory, EventLogger, Continuation<Any?, Void?>, SampleSource, InstanceConstructor,
    MessageTarget, SharedResource, ValueProvider, EventAnnouncer {
    companion object {
        @JvmField
        var instance: MultiTypeHelper? = null

        /**
         * Sends a GET for url and adds If-None-Match with the etag only when it is non-empty, so a
         * server following HTTP can answer not-modified for unchanged content. socketFactory is
         * passed into the client builder as given, even when null.
         */
        @JvmStatic
        fun fetch(etag: String?, url: String?, socketFactory: SSLSocketFactory?): Response {
            val builder = Request.Builder(url)
            builder.b = "GET"
            if (!TextUtils.isEmpty(etag)) {
                builder.a("If-None-Match", etag)
            }
            val clientBuilder = NetworkClient.Builder()
            clientBuilder.e = true
            clientBuilder.c = socketFactory
            // The same timeout value is assigned to both builder fields a and b.
            val timeout = com.yandex.metrica.networktasks.impl.a_2.a
            clientBuilder.a = timeout
            clientBuilder.b = timeout
            return clientBuilder.a().a(builder.b()).b()
        }

        /**
         * Deletes text around a collapsed selection, counted in chars or in code points,
         * widened to cover every emoji span it touches.
         */
        @JvmStatic
        fun deleteEmojiAround(
            inputConnection: InputConnection?,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            val result = false
            // Negative lengths, or a missing editable or connection, mean nothing is deleted and
            // false is returned.
            if (editable == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            var selectionStart = Selection.getSelectionStart(editable)
            var selectionEnd = Selection.getSelectionEnd(editable)
            // A missing cursor (-1) or a non-empty selection is not handled here; only a collapsed
            // cursor goes on.
            if (selectionStart == -1 || selectionEnd == -1) {
                return false
            }
            if (selectionStart != selectionEnd) {
                return false
            }
            // In code-point mode the cursor is walked outward one code point at a time, and a
            // surrogate pair counts as one unit.
            if (inCodePoints) {
                var remainingBefore = Math.max(beforeLength, 0)
                val length = editable.length
                var start = -1
                if (selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
                    var position = selectionStart
                    var pendingLow = false
                    // In the backward scan, a low surrogate sets pendingLow and only a high
                    // surrogate right before it completes the code point. For "a😀" with the cursor
                    // at 3 and beforeLength 1, index 2 is low and index 1 is high, so the count
                    // drops to 0 and start becomes 1. A lone high surrogate, a low one without a
                    // high before it, or reaching index 0 mid-pair leaves start at -1.
                    scan@ while (true) {
                        if (remainingBefore == 0) {
                            start = position
                            break@scan
                        }
                        position--
                        if (position < 0) {
                            // Running off the start with count left stops at 0, unless half a pair
                            // is pending.
                            if (!pendingLow) {
                                start = 0
                            }
                            break@scan
                        }
                        val charAt = editable[position]
                        if (pendingLow) {
                            if (!Character.isHighSurrogate(charAt)) {
                                break@scan
                            }
                            remainingBefore--
                            pendingLow = false
                        } else if (!Character.isSurrogate(charAt)) {
                            remainingBefore--
                        } else if (Character.isHighSurrogate(charAt)) {
                            break@scan
                        } else {
                            pendingLow = true
                        }
                    }
                }
                selectionStart = start
                var remainingAfter = Math.max(afterLength, 0)
                val length2 = editable.length
                var end = -1
                if (selectionEnd >= 0 && length2 >= selectionEnd && remainingAfter >= 0) {
                    var pendingHigh = false
                    // The forward scan mirrors the backward one, advancing selectionEnd directly.
                    // A high surrogate sets pendingHigh and must be followed by a low one.
                    // Reaching the text end stops at length2 unless a pair is half read. A stray
                    // low surrogate or an unmatched high leaves end at -1.
                    scan@ while (true) {
                        if (remainingAfter == 0) {
                            end = selectionEnd
                            break@scan
                        }
                        if (selectionEnd >= length2) {
                            if (!pendingHigh) {
                                end = length2
                            }
                            break@scan
                        }
                        val charAt2 = editable[selectionEnd]
                        if (pendingHigh) {
                            if (!Character.isLowSurrogate(charAt2)) {
                                break@scan
                            }
                            remainingAfter--
                            selectionEnd++
                            pendingHigh = false
                        } else if (!Character.isSurrogate(charAt2)) {
                            remainingAfter--
                            selectionEnd++
                        } else if (Character.isLowSurrogate(charAt2)) {
                            break@scan
                        } else {
                            selectionEnd++
                            pendingHigh = true
                        }
                    }
                }
                selectionEnd = end
                // If either scan met a broken surrogate pair, the method returns false without
                // deleting anything.
                if (selectionStart == -1 || selectionEnd == -1) {
                    return false
                }
            } else {
                // In char mode the range is widened and clamped. For example, cursor 5, before 10
                // and after 3 in a 6-char text gives 0..6.
                selectionStart = Math.max(selectionStart - beforeLength, 0)
                selectionEnd = Math.min(selectionEnd + afterLength, editable.length)
            }
            // Only t_2 spans overlapping the range trigger a delete. The range grows to cover each
            // of them whole, so range 4..5 with a span at 3..7 deletes 3..7 and no overlapping
            // span is cut in half.
            val span =
                editable.getSpans(selectionStart, selectionEnd, t_2::class.java)
            return if (span != null && span.isNotEmpty()) {
                var deleteStart = selectionStart
                var deleteEnd = selectionEnd
                for (span2 in span) {
                    val spanStart = editable.getSpanStart(span2)
                    val spanEnd = editable.getSpanEnd(span2)
                    deleteStart = Math.min(spanStart, deleteStart)
                    deleteEnd = Math.max(spanEnd, deleteEnd)
                }
                // Bounds are clamped to the text once more, and the delete runs inside a batch
                // edit on the connection.
                val max3 = Math.max(deleteStart, 0)
                val min = Math.min(deleteEnd, editable.length)
                inputConnection.beginBatchEdit()
                editable.delete(max3, min)
                inputConnection.endBatchEdit()
                true
            } else {
                // When no such span overlaps, nothing is deleted and false is returned.
                result
            }
        }

        /**
         * Puts only String and Int values from map into original and skips every other value type.
         * A null map leaves original unchanged. Each key is cast to String, so a non-String key
         * throws ClassCastException. JSONObject.put overwrites any existing key.
         */
        @JvmStatic
        fun deepCopyMap(map: MutableMap<*, *>?, original: JSONObject) {
            if (map != null) {
                for (entry in map.entries) {
                    val key = entry.key as String?
                    val value = entry.value
                    if (value is String) {
                        original.put(key, value)
                    } else if (value is Int) {
                        original.put(key, value.toInt())
                    }
                }
            }
        }
    }

    override fun announceIgnoredEvent(id: Int): Int {
        return id
    }

    /**
     * Both codec methods delegate to the platform MediaCodecList, so valid indexes run from 0 to
     * codecCount() - 1.
     */
    override fun codecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    /**
     * Each call makes a new cached thread pool. close() is the matching shutdown.
     */
    override fun create(): Any {
        return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"))
    }

    /**
     * Kind 21 yields a ConcurrentHashMap and 22 an OrderedTreeMap. Any other kind, including 18
     * from the Context constructor, yields an ArrayDeque.
     */
    override fun construct(): Any {
        when (kind) {
            21 -> return ConcurrentHashMap<Any, Any>()
            22 -> return OrderedTreeMap()
            else -> return ArrayDeque<Any>()
        }
    }

    /**
     * Returns true only for the exact, case-sensitive pair "secure-playback" and "video/avc";
     * capabilities is ignored.
     */
    override fun isSeamlessAdaptationAllowed(
        name: String?,
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?
    ): Boolean {
        return "secure-playback" == name && "video/avc" == mimeType
    }

    override fun flush() {
    }

    override fun returnZero(timeUs: Long): Int {
        return 0
    }

    /**
     * Secure playback is reported as unsupported whatever the arguments.
     */
    override fun isSecurePlaybackSupported(
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?
    ): Boolean {
        return false
    }

    /**
     * Reads Defaults.current at each call, so a later change there shows in the next result.
     */
    override fun get(): Any? {
        return Defaults.current
    }

    override fun codecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * A resource that is not an ExecutorService makes the cast throw ClassCastException. shutdown
     * lets queued tasks finish but accepts no new ones.
     */
    override fun close(resource: Any?) {
        (resource as ExecutorService).shutdown()
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun checkError() {
    }

    override fun handleMessage(type: Int, payload: Any?) {
    }

    override fun secureCodecsExplicit(): Boolean {
        return false
    }

    /**
     * Returns an array aligned with definitions, where a null definition or one with no tracks
     * leaves null at its index. A single track gives an AdaptiveChoice built from that track, the
     * type and the group. Two or more tracks give one over the group and freeze the list at the
     * same index. So [null, 1 track, 3 tracks] becomes [null, single, multi-track].
     */
    fun createTrackSelections(definitions: Array<SelectionDefinition?>): Array<TrackChoice?> {
        val lists: SourceList = AdaptiveChoice.groupLists(definitions)
        val selections = arrayOfNulls<TrackChoice>(definitions.size)
        for (i in definitions.indices) {
            val definition = definitions[i]
            if (definition != null) {
                val tracks = definition.tracks
                if (tracks.size != 0) {
                    val length = tracks.size
                    val group: TrackSet = definition.group
                    val selection: AdaptiveChoice
                    if (length == 1) {
                        selection = AdaptiveChoice(tracks[0], definition.type, group)
                    } else {
                        // lists is indexed by definition position, so groupLists must supply an
                        // entry for each index reached here.
                        val list = lists.get(i) as ItemList
                        selection = AdaptiveChoice(group, tracks)
                        if (25000L < 10000L) {
                            Logger.warn(
                                "AdaptiveTrackSelection",
                                "Adjusting minDurationToRetainAfterDiscardMs to be at least minDurationForQualityIncreaseMs"
                            )
                        }
                        ItemList.freeze(list)
                    }
                    selections[i] = selection
                }
            }
        }
        return selections
    }

    /**
     * A failure is only logged. Null is returned either way, so the continuation itself never
     * fails.
     */
    override fun then(task: Task<Any?>): Void? {
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    override fun logCrashlyticsEvent(param: Bundle?) {
        // The bundle is ignored; the only effect is a debug log when the tag is loggable at level
        // 3 (Log.DEBUG).
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d(
                "FirebaseCrashlytics",
                "Skipping logging Crashlytics event to Firebase, no Firebase Analytics",
                null
            )
        }
    }

    /**
     * The Context constructor fixes kind at 18, which takes the default branches of construct()
     * and createService().
     */
    constructor(context: Context) : this(18) {
        val powerManager = context.applicationContext.getSystemService("power") as PowerManager?
    }

    /**
     * Kind 6 yields a TaskQueue. Any other kind gets a new single-thread executor, registered with
     * ExecutorRegistry before it is returned.
     */
    override fun createService(): Any {
        when (kind) {
            6 -> return TaskQueue()
            else -> {
                val service = Executors.newSingleThreadExecutor(NamedThreadFactory(0))
                ExecutorRegistry.register(service)
                return service
            }
        }
    }

    // Always reports the end of the stream.
    override fun read(formatHolder: FormatHolder?, buffer: InputBuffer, readFlags: Int): Int {
        buffer.flags = 4
        return -4
    }
}
