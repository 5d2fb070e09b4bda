/*
 * Runs one of twenty-one actions, chosen by laneIndex, and casts its two stored payloads to the
 * types that lane expects. Lane 19 uploads the workspace transport's target at HIGHEST priority
 * and then releases a CountDownLatch. The default lane is a countdown that reruns itself once a
 * second. Its counter is element 0 of an IntArray that every tick reads and updates. On each tick
 * it updates an InfoDialog message, and when the counter reaches zero it runs a finish callback
 * and dismisses the holder.
 */
package app.dispatch

import functions.Action
import functions.Callback

import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler

import com.inmobi.media.C8
import com.inmobi.media.E0_2
import com.inmobi.media.Q0_2
import com.inmobi.media.Q5_2
import com.inmobi.media.Q7
import com.inmobi.media.Ya
import com.inmobi.media.a1_2
import com.inmobi.media.ac
import com.inmobi.media.b2_2
import com.inmobi.media.b6_2
import com.inmobi.media.d2
import com.inmobi.media.d9
import com.inmobi.media.f5_2
import com.inmobi.media.g6_2
import com.inmobi.media.h1_2
import com.inmobi.media.h6_2
import com.inmobi.media.h7
import com.inmobi.media.i2_2
import com.inmobi.media.l6_2
import com.inmobi.media.pa
import com.inmobi.media.pb
import com.inmobi.media.q8
import com.inmobi.media.qa
import com.inmobi.media.qb
import com.inmobi.media.r1_2
import com.inmobi.media.t8
import com.inmobi.media.u2_2
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

import java.util.concurrent.CountDownLatch

import transport.TransportClient
import transport.TransportService

import priority.Priority

import workspace.Workspace

import fonts.TypefaceCallback

import org.json.JSONObject

import countdown.FileDescriptorHolder
import app.dialog.InfoDialog

/**
 * Runs one of several posted actions, chosen by [laneIndex].
 */
class DispatchRunnable(
    @JvmField val laneIndex: Int,
    @JvmField val primaryPayload: Any?,
    @JvmField val secondaryPayload: Any?
) : Runnable {

    /**
     * Fixes the lane at 1 and stores owner as the primary payload and context as the secondary,
     * which is the reverse of the argument order.
     */
    constructor(context: Context, owner: Q0_2) : this(1, owner, context)

    override fun run() {
        // Casts are unchecked until run time, so a payload pair that does not match its lane
        // throws ClassCastException here, not at construction.
        when (laneIndex) {
            0 -> Q0_2.a(primaryPayload as Q0_2, secondaryPayload as JSONObject)
            // Reads the payloads in reverse order, matching how the secondary constructor stores
            // them.
            1 -> Q0_2.a(secondaryPayload as Context, primaryPayload as Q0_2)
            2 -> Q5_2.a(primaryPayload as Q5_2, secondaryPayload as E0_2)
            3 -> Q7.a(primaryPayload, secondaryPayload as Q7)
            4 -> Ya.a(primaryPayload as Ya, secondaryPayload as String)
            5 -> a1_2.a(primaryPayload as a1_2, secondaryPayload as ApplicationExitInfo)
            6 -> ac.a(primaryPayload as Intent, secondaryPayload as Context)
            7 -> b6_2.a(primaryPayload as b6_2, secondaryPayload as C8)
            8 -> d9.a(primaryPayload as q8, secondaryPayload as t8)
            9 -> g6_2.a(primaryPayload as g6_2, secondaryPayload as d2)
            10 -> h1_2.a(primaryPayload as Context, secondaryPayload as h1_2)
            11 -> h7.a(primaryPayload as b2_2, secondaryPayload as h7)
            12 -> l6_2.a(primaryPayload as Map<Any?, Any?>, secondaryPayload as h6_2)
            13 -> pb.a(primaryPayload as pb, secondaryPayload as qb)
            14 -> qa.a(primaryPayload as Callback, secondaryPayload as pa)
            15 -> r1_2.b(primaryPayload as com.inmobi.media.k_2, secondaryPayload as String)
            16 -> u2_2.a(primaryPayload as i2_2, secondaryPayload as f5_2)
            17 -> InMobiSdk.c(primaryPayload as SdkInitializationListener, secondaryPayload as String)
            18 -> (primaryPayload as TypefaceCallback).onTypefaceLoaded(secondaryPayload as Typeface)
            19 -> {
                val audioManager = primaryPayload as Workspace
                val semaphore = secondaryPayload as CountDownLatch
                val priority = Priority.HIGHEST

                val transport = audioManager.transport
                // Any transport other than TransportClient throws before countDown, so a thread
                // waiting on the latch is never released.
                if (transport is TransportClient) {
                    val target = transport.target
                    val state = target.withPriority(priority)
                    TransportService.getInstance().uploader.upload(state, 1)
                } else {
                    throw IllegalArgumentException("Expected instance of TransportImpl.")
                }
                // The latch is released only after the upload call has returned.
                semaphore.countDown()
                Unit
            }
            else -> {
                // Lanes share this array across ticks, and only index 0 is used, as the number of
                // seconds left.
                val sharedArray = primaryPayload as IntArray
                val holder = secondaryPayload as FileDescriptorHolder

                val remaining = sharedArray[0]

                // Example with a counter of 3: the first three runs store and show 2, 1 and 0 and
                // repost. The fourth run reads 0, invokes onFinished, dismisses, and posts nothing
                // more.
                if (remaining <= 0) {
                    // Safe casts mean a missing or differently typed callback or dialog is skipped
                    // without error.
                    val configCallback = holder.onFinished as? Action
                    configCallback?.invoke()
                    holder.dismiss()
                } else {
                    // The decrement is stored before reposting, so the next tick sees the new
                    // value.
                    sharedArray[0] = remaining - 1
                    val infoDialog = holder.dialog as? InfoDialog
                    infoDialog?.let { dialog ->
                        dialog.messageView?.text = dialog.context.getString(2131755162, remaining - 1)
                    }
                    // Schedule the next tick one second later
                    val loopAction = holder.tick as? DispatchRunnable
                    // The chain stops quietly if either the tick runnable or the handler is null
                    // or of another type.
                    val loopThread = holder.handler as? Handler
                    loopAction?.let { action -> loopThread?.postDelayed(action, 1000) }
                }
            }
        }
    }
}
