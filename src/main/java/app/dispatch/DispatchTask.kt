/*
 * Runs one of many unrelated jobs, chosen by the integer taskId, on whatever thread executes this
 * Runnable. The job reads its inputs from the three untyped slots target, argument and extra, and
 * the id decides what type each slot is cast to. Several ids hold real logic: downloading a URL
 * into a private file and saving its name in shared preferences, persisting local writes,
 * allocating a listen target, rebuilding a playback queue, installing an emoji loader executor and
 * starting an ad load. The other ids only forward the three slots to a method. Callers must pass
 * objects that match the casts for the chosen id, or run throws ClassCastException.
 */
package app.dispatch

import download.DownloadConfig

import event.DataEvent

import sync.EventSink
import sync.WriteStore
import sync.ListenTarget
import sync.LocalWriteTask

import local.ListenerRecord
import local.MutationResult
import local.Snapshot
import local.SyncEngine
import local.ListenTask
import local.QueryType

import model.WriteOperation

import client.SyncClient

import ads.ViewCallback
import ads.AdController

import playback.ConfigHolder
import playback.MediaFormat

import loader.FileDescriptorHolder

import collection.ChannelList
import collection.ItemList

import relay.EventRelay

import platform.PoolHolder

import android.app.Activity
import android.content.Context
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.ValueCallback
import android.widget.FrameLayout

import androidx.emoji2.text.i_2
import androidx.emoji2.text.k_2
import androidx.emoji2.text.o_2

import util.DateWrapper
import util.EmojiConfigFactory

import callback.ResultCallback

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.ironsource.c7
import com.ironsource.ck
import com.ironsource.d5
import com.ironsource.dh
import com.ironsource.go
import com.ironsource.hm
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.ml
import com.ironsource.p4_2
import com.ironsource.w6_2
import com.ironsource.wm
import com.ironsource.x5_2
import com.ironsource.zj
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.services.ads.operation.load.LoadOperationState
import com.unity3d.services.core.properties.SdkProperties
import com.unity3d.services.core.webview.WebView

import player.SessionStore
import player.SessionController
import player.StoreWrapper
import player.ReuseInfo

import analytics.EventDispatch

import startup.EmojiInitCallback

import emoji.EmojiLoader

import render.RendererListener

import report.ErrorListener
import report.EventRecord

import queue.QueueTracker

import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.impl.B0_2
import io.appmetrica.analytics.impl.i1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails

import media.ErrorInfo
import media.LoadListener
import media.ResponseInfo

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ThreadPoolExecutor

/**
 * Every slot is read only through casts inside run, so one constructor shape serves every id. A
 * taskId that matches no branch falls to the else branch at the end rather than being ignored.
 */
class DispatchTask(val target: Any?, val argument: Any?, val extra: Any?, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val holder = this.argument as FileDescriptorHolder
                // target holds the download settings and argument holds the request. The request
                // supplies the url, the destination file name in data and the preferences key in
                // key.
                val config = this.target as DownloadConfig

                val appContext = config.value as Context
                // The same intValue is used as both the read timeout and the connect timeout, in
                // milliseconds as HttpURLConnection expects.
                val readTimeout = config.intValue

                var input: InputStream? = null
                var output: OutputStream? = null
                var connection: HttpURLConnection? = null
                // This turns true only after the whole body has been copied, so an exception at
                // any earlier step leaves it false.
                var success = false
                try {
                    connection = (holder.url as URL).openConnection() as HttpURLConnection
                    connection.readTimeout = readTimeout
                    connection.connectTimeout = readTimeout
                    connection.connect()
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        // A non-OK response is cleaned up and reported as a failed download below
                        throw IOException("HTTP " + connection.responseCode)
                    }
                    input = connection.inputStream
                    val destinationFileName = holder.data as String
                    // MODE_PRIVATE creates or overwrites the named file in the app's private files
                    // directory.
                    output = appContext.openFileOutput(destinationFileName, Context.MODE_PRIVATE)
                    val totalLength = connection.contentLength
                    val buffer = ByteArray(4096)
                    var downloadedBytes = 0L
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        downloadedBytes += bytesRead
                        // Progress is the truncated percentage of contentLength written so far;
                        // for example, 2048 of 8192 bytes gives 25.
                        val progress = (downloadedBytes / totalLength.toFloat() * 100).toInt()
                        if (progress % 25 == 0) {
                            Log.d("SuperAwesome", "Have written $progress% of file")
                        }
                        output.write(buffer, 0, bytesRead)
                    }
                    success = true
                } catch (e: Exception) {
                    // Any failure is reported as an unsuccessful download below
                }
                // Both streams are closed whatever the outcome, and a close failure is swallowed
                // so the result is still delivered.
                try {
                    output?.close()
                    input?.close()
                } catch (e2: IOException) {
                }
                connection?.disconnect()

                // Save path
                val postCallback = extra as Snapshot?
                if (success) {
                    // On success the file name is saved under the request key with a synchronous
                    // commit before the callback runs, so the saved entry is in place when the
                    // callback is notified.
                    val editor = appContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                    editor.putString(holder.key as String?, holder.data as String?).commit()
                    DownloadConfig.deliverResult(postCallback, true, holder.key as String?, holder.data as String?)
                } else {
                    // A failed download reports neither the key nor the file name.
                    DownloadConfig.deliverResult(postCallback, false, null, null)
                }
            }
            27 -> (target as i1_2).b(this.argument as Context?, this.extra as AppMetricaConfig?)
            1 -> {
                val sink = target as EventSink
                val key = this.argument
                val event = this.extra as DataEvent?
                if (!sink.muted) {
                    sink.listener.onEvent(key, event)
                }
            }
            25 -> {
                val request = this.target as EventRecord
                // The event record supplies the window index and period id, which go to the error
                // listener together with the exception in extra.
                val windowIndex = request.windowIndex
                val periodId = request.periodId
                (argument as ErrorListener).onErrorEvent(windowIndex, periodId, this.extra as Exception?)
            }
            22 -> {
                val session = ((target as EventRelay).wrapper as StoreWrapper).collector
                // argument pairs an index with its response info, and extra carries the load
                // details.
                val tuple = argument as Pair<Int?, ResponseInfo?>
                session.onLoadEvent(tuple.first, tuple.second, this.extra as ErrorInfo?)
            }
            23 -> {
                val session = ((target as EventRelay).wrapper as StoreWrapper).collector
                val tuple = argument as Pair<Int?, ResponseInfo?>
                session.onErrorEvent(tuple.first, tuple.second, this.extra as Exception?)
            }
            14 -> p4_2.c.b(target as p4_2, this.argument as String?, this.extra as p4_2.d_2?)
            2 -> {
                // Local write path: it checks the callback context, persists all writes in one
                // transaction, stores the completion source by user and batch id, emits the
                // resulting changes and then flushes to the remote side.
                val syncEngineManager = (this.target as SyncClient).writeStore as WriteStore
                syncEngineManager.checkCallback("writeMutations")
                val mutations = syncEngineManager.engine
                val localWriteTime = Date()
                val useCacheResults = DateWrapper(localWriteTime)
                val affectedDocuments = HashSet<Any?>()
                val documentWrites = this.argument as List<WriteOperation>
                // Keys go into a set, so several writes to the same key count as one affected
                // document.
                for (mapping in documentWrites) {
                    affectedDocuments.add(mapping.key)
                }
                val writeTask = LocalWriteTask(mutations, affectedDocuments, documentWrites, useCacheResults)
                val mutationResult = mutations.persistence.runTransaction("Locally write mutations", writeTask) as MutationResult
                val batchId = mutationResult.batchId
                val userSpecificSyncEngineTaskTaskCompletionSources = syncEngineManager.pendingWrites as HashMap<Any?, Any?>
                // Completion sources are grouped by the current user, and that user's inner map is
                // created on their first write.
                var syncEngineTaskTaskCompletionSources = userSpecificSyncEngineTaskTaskCompletionSources[syncEngineManager.currentUser] as MutableMap<Any?, Any?>?
                if (syncEngineTaskTaskCompletionSources == null) {
                    syncEngineTaskTaskCompletionSources = HashMap()
                    userSpecificSyncEngineTaskTaskCompletionSources[syncEngineManager.currentUser] = syncEngineTaskTaskCompletionSources
                }
                // Keyed by batchId so that the source passed in extra can be found again later by
                // batch; if a batch id is reused, the earlier entry is replaced.
                syncEngineTaskTaskCompletionSources[batchId] = this.extra as TaskCompletionSource<*>?
                syncEngineManager.emitChanges(mutationResult.changes, null)
                // The flush runs only after the local changes are emitted, so local listeners see
                // the write before the remote step starts.
                syncEngineManager.remote.flush()
            }
            // The one-line branches here only forward the three slots to a method picked by the
            // id, and nothing is done with any return value.
            19 -> SdkProperties.a(target as IUnityAdsInitializationListener?, this.argument as UnityAds.UnityAdsInitializationError?, this.extra as String?)
            11 -> hm.r(target as hm?, this.argument as LevelPlayAdError?, this.extra as LevelPlayAdInfo?)
            12 -> hm.b(target as Activity?, this.argument as hm?, this.extra as String?)
            // For id 6 the target is itself the consumer and is called with a string and a result
            // callback.
            6 -> (target as BiConsumer<String?, ResultCallback?>).accept(this.argument as String?, this.extra as ResultCallback?)
            13 -> ml.m(target as LevelPlayAdInfo, this.argument as LevelPlayAdError?, this.extra as ml?)
            10 -> go.Q(target as go?, this.argument as AdapterNativeAdData?, this.extra as AdapterNativeAdViewBinder?)
            15 -> w6_2.a.b(target as w6_2?, this.argument as View?, this.extra as View?)
            16 -> wm.d(this.target as Context, this.argument as LevelPlayInitRequest?, this.extra as LevelPlayInitListener?)
            9 -> d5.b(target as d5?, this.argument as ImpressionDataListener?, this.extra as ImpressionData?)
            17 -> x5_2.I(target as x5_2?, this.argument as View?, this.extra as FrameLayout.LayoutParams?)
            18 -> LoadOperationState.b(target as LoadOperationState?, this.argument as UnityAds.UnityAdsLoadError?, this.extra as String?)
            5 -> {
                val loader = target as EmojiLoader
                val callback = argument as EmojiInitCallback
                val executor = extra as ThreadPoolExecutor
                try {
                    // A missing font configuration is turned into an exception so that it goes
                    // through the same failure path as any other error.
                    val entry = EmojiConfigFactory.create(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val configurator = entry.b as i_2
                    val o = configurator as o_2
                    // The executor is assigned while holding the configurator's lock object d.
                    synchronized(o.d) {
                        o.f = executor
                    }
                    (entry.b as i_2).b(k_2(callback, executor))
                } catch (t: Throwable) {
                    // On any failure the callback gets the throwable and the executor is shut
                    // down, because this branch no longer hands it to a load.
                    callback.onFailed(t)
                    executor.shutdown()
                }
            }
            4 -> {
                val controller = target as AdController
                val activity = this.argument as Context
                val adSpaceId = this.extra as String?
                if (controller.useLoader) {
                    val listener = ViewCallback(controller, activity, adSpaceId, 0)
                    controller.bannerView?.release()
                    controller.loader?.stop()
                    val holder = FileDescriptorHolder()
                    controller.loader = holder
                    // The holder's data is set to the view callback for this activity and ad space
                    // id before start is called.
                    holder.data = listener
                    holder.start(activity)
                } else {
                    controller.show(activity, adSpaceId)
                }
            }
            21 -> {
                val controller = target as SessionController
                val itemsList = (this.argument as ChannelList).items()
                val collector = controller.collector
                val player = collector.player
                val tracker = collector.queueTracker
                tracker.queue = ItemList.copyOf(itemsList)
                // A non-empty list makes its first item the playing id and extra the reading id.
                // An empty list leaves both of them unchanged.
                if (!itemsList.isEmpty()) {
                    tracker.playingId = itemsList.get(0) as ResponseInfo?
                    tracker.readingId = this.extra as ResponseInfo
                }
                // The current id is resolved only while it is unset, using the player, the queue,
                // the playing id and the period.
                if (tracker.currentId == null) {
                    tracker.currentId = QueueTracker.resolveCurrent(player, tracker.queue as ItemList?,
                        tracker.playingId as ResponseInfo?, tracker.period as ConfigHolder?)
                }
                // The tracker is refreshed from the player's current timeline last, after all the
                // queue fields have been set.
                tracker.update((player as SessionStore).currentTimeline())
            }
            3 -> {
                val engine = target as SyncEngine
                val idState = engine.targetIds
                val targetId = idState.nextId
                // Ids advance by 2 for each allocation; for example, 4 is handed out and next
                // becomes 6, so every id from this counter keeps the parity of the first one.
                idState.nextId = targetId + 2
                val queryData = argument as ListenTask
                queryData.targetId = targetId
                // The current sequence number from persistence is stored in the new listener
                // record.
                val timedelta = engine.persistence.sequenceTracker().currentSequenceNumber()
                val queryPurpose = QueryType.LISTEN
                val query = extra as ListenTarget?
                val listenerRecord = ListenerRecord(query, targetId, timedelta, queryPurpose)
                // The record is attached to the listen task before the target cache stores it, so
                // both hold the same record.
                queryData.targetData = listenerRecord
                engine.targetCache.addTarget(listenerRecord)
            }
            28 -> {
                val config = target as DownloadConfig
                // Here the DownloadConfig carries the window index in intValue and the period info
                // in value.
                val windowIndex = config.intValue
                val periodId = config.value as ResponseInfo?
                (this.argument as LoadListener).onLoadEvent(windowIndex, periodId, this.extra as ErrorInfo?)
            }
            7 -> c7.b(target as c7, this.argument as zj?, this.extra as dh?)
            24 -> {
                val handler = target as RendererListener
                val sdkInt = PoolHolder.sdkInt
                val request = this.argument as MediaFormat?
                val callback = this.extra as ReuseInfo?
                val nextId = handler.owner.store.collector.createEventTime()
                // The event time from createEventTime is used both as the send key and inside the
                // dispatched event, which is sent with code 1009 and kind 18.
                handler.owner.store.collector.sendEvent(nextId, 1009, EventDispatch(nextId, request, callback, 18))
            }
            8 -> ck.d(target as InitRequest?, this.argument as Context?, this.extra as InitListener?)
            20 -> WebView.b(target as WebView, this.argument as String?, this.extra as ValueCallback<String?>?)
            26 -> B0_2.a(target as B0_2?, this.argument as PluginErrorDetails?, this.extra as String?)
            else -> {
                // Reached by any id not matched above. It does the same as id 24 but sends code
                // 1017 with kind 16.
                val handler = target as RendererListener
                val sdkInt = PoolHolder.sdkInt
                val request = argument as MediaFormat?
                val callback = extra as ReuseInfo?
                val nextId = handler.owner.store.collector.createEventTime()
                handler.owner.store.collector.sendEvent(nextId, 1017, EventDispatch(nextId, request, callback, 16))
            }
        }
    }
}
