/*
 * Uses one class as the implementation of many factory, supplier and callback interfaces, with the
 * int type choosing what newInstance and construct build. The other overrides ignore type: several
 * are no-ops or return fixed values. createAdapter picks an asynchronous codec adapter on API 31
 * and above and a pooled one below. The companion holds two nullable shared instances and a helper
 * that builds a single-segment Path.
 */
package app.support

import workers.NamedThreadFactory
import workers.WorkerState

import suppliers.InstanceSupplier

import pools.ObjectPool

import strings.TextJoiner

import mediatypes.MimeTypeResolver

import util.Logger
import util.PoolHolder

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path

import androidx.fragment.app.K_2

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import com.google.android.gms.common.internal.zas
import com.google.android.gms.internal.common.zze
import com.google.android.gms.stats.zzd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentRegistrar

import emoji.EmojiInitCallback

import codec.AdapterConfig
import codec.AdapterFactory
import codec.CodecAdapter

import constructors.InstanceConstructor

import menus.MenuCallback
import menus.MenuModel

import providers.ValueProvider

import sqlite.HelperConfig
import sqlite.HelperFactory
import sqlite.OpenHelper

import sqliteimpl.FrameworkOpenHelper

import sqlitecallback.HelperCallback

import asynccodec.AsyncAdapterFactory

import registry.ComponentSpec

import factories.WrappedFactory

import errors.InternalErrorException

import apierrors.ApiCallException

import defaults.Defaults

import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors

class SharedFactory(
    @JvmField val type: Int
) : HelperFactory, InstanceSupplier,
    PurchasesUpdatedListener,
    StatusExceptionMapper,
    zas,
    zze,
    AdapterFactory,
    InstanceConstructor,
    MenuCallback,
    zzd,
    ValueProvider,
    Continuation<Any?, Any?> {

    companion object {
        /**
         * Both start as null and nothing in this class assigns them, so readers must check for
         * null.
         */
        @JvmField var instance: SharedFactory? = null
        @JvmField var secondaryInstance: SharedFactory? = null

        /**
         * Izveido ceļu ar vienu līniju no (x, y) līdz (x2, y2)
         */
        @JvmStatic
        fun createLinePath(x: Float, y: Float, x2: Float, y2: Float): Path {
            // moveTo sets the start explicitly; without it, lineTo would draw from the Path's
            // origin (0, 0).
            val path = Path()
            path.moveTo(x, y)
            path.lineTo(x2, y2)

            return path
        }
    }

    /**
     * The flag is ignored. Type 25 makes newInstance return an executor and construct return a
     * LinkedHashSet.
     */
    constructor(flag: Boolean) : this(25)

    /**
     * The host is ignored, and the type is always 14.
     */
    constructor(host: K_2) : this(14)

    override fun newInstance(): Any? {
        // Only type 5 yields a WorkerState. Every other type, 14 and 25 included, builds a new
        // single-thread executor on each call and attaches it through EmojiInitCallback before
        // returning it.
        return when (type) {
            5 -> WorkerState()
            else -> Executors.newSingleThreadExecutor(NamedThreadFactory(1)).also {
                EmojiInitCallback.attach(it)
            }
        }
    }

    override fun construct(): Any? {
        return when (type) {
            // Each call returns a fresh, empty collection. Type 20 gives a sorted concurrent map,
            // 21 an insertion-ordered map, and any other type an insertion-ordered set.
            20 -> ConcurrentSkipListMap<Any?, Any?>()
            21 -> LinkedHashMap<Any?, Any?>()
            else -> LinkedHashSet<Any?>()
        }
    }

    override fun create(ctx: HelperConfig): OpenHelper {
        // Copies each config field into a new FrameworkOpenHelper on every call; name, context and
        // callback may be null.
        val useNoBackupDirectory = ctx.useNoBackupDirectory
        val name = ctx.name as String?
        val context = ctx.context as Context?
        val callback = ctx.callback as HelperCallback?

        return FrameworkOpenHelper(context, name, callback, useNoBackupDirectory)
    }

    /**
     * Intentionally empty: closing a menu triggers nothing.
     */
    override fun onMenuClosed(
        inputBuffer: MenuModel,
        formatRequired: Boolean
    ) {
    }

    // Pārveido statusu par izņēmumu
    override fun getException(status: Status): Exception {
        val originalCode = status.statusCode
        val statusCode = status.statusCode
        val resolvedMessage = status.statusMessage

        // Code 8 (CommonStatusCodes.INTERNAL_ERROR) maps to InternalErrorException and every other
        // code to ApiCallException. When statusMessage is null, the message falls back to the
        // code's standard name.
        if (originalCode == 8) {
            return InternalErrorException(resolvedMessage ?: CommonStatusCodes.getStatusCodeString(statusCode))
        }

        return ApiCallException(resolvedMessage ?: CommonStatusCodes.getStatusCodeString(statusCode))
    }

    // Asinhrono adapteri izmanto tikai no API 31
    @Throws(IOException::class)
    override fun createAdapter(configurationInfo: AdapterConfig): CodecAdapter {
        // The asynchronous path needs sdkInt of at least 31. Lower levels delegate to
        // ObjectPool(20).
        return if (PoolHolder.sdkInt >= 23 && PoolHolder.sdkInt >= 31) {
            // The track type comes from the format's sample MIME type. typeName is used only in
            // the log line.
            val codecFrameworkType = MimeTypeResolver.trackTypeOf(configurationInfo.format.sampleMimeType)
            val typeName = when (codecFrameworkType) {
                -2 -> "none"
                -1 -> "unknown"
                0 -> "default"
                1 -> "audio"
                2 -> "video"
                3 -> "text"
                4 -> "image"
                5 -> "metadata"
                6 -> "camera motion"
                else -> if (codecFrameworkType >= 10000) TextJoiner.surround(codecFrameworkType, "custom (", ")") else "?"
            }

            Logger.log("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type $typeName")

            // Builds a new AsyncAdapterFactory per call, keyed by the resolved track type.
            AsyncAdapterFactory(codecFrameworkType).createAdapter(configurationInfo)
        } else {
            ObjectPool(20).createAdapter(configurationInfo)
        }
    }

    /**
     * Returning false reports that opening the submenu was not handled here.
     */
    override fun onSubMenuOpened(menu: MenuModel): Boolean {
        return false
    }

    /**
     * Purchase updates are ignored, whatever the billing result.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    override fun then(task: Task<Any?>): Any? {
        // Never reads the task's result, so a failed task's exception is not rethrown, and the
        // continuation always yields null.
        return null
    }

    override fun get(): Any {
        // Every call returns the same shared Defaults.value.
        return Defaults.value
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(
        pm: PackageManager,
        packageName: String
    ): Array<Signature>? {
        // getPackageInfo throws NameNotFoundException when the package is not installed. The
        // returned signatures may be null.
        val info = pm.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        )

        return info.signatures
    }

    fun resolveCodecCount(code: Int): Int {
        // Code 7 gives 6, and any other code, including negatives, gives 3.
        return if (code == 7) 6 else 3
    }

    // Katram nosauktam komponentam ietin tā rūpnīcu
    fun wrapComponents(
        components: ComponentRegistrar
    ): List<ComponentSpec<*>> = buildList {
        // Keeps the registrar's order, adding exactly one spec per component.
        for (component in components.components) {

            val registrar = component.name

            // A named component is rebuilt with its factory wrapped, and an unnamed one is passed
            // through unchanged.
            val list =
                if (registrar != null) {
                    val factory = WrappedFactory(10, registrar, component)

                    // Every other field is copied as is, so only the factory differs from the
                    // source component.
                    ComponentSpec(
                        registrar,
                        component.providedInterfaces,
                        component.dependencies,
                        component.instantiation,
                        component.type,
                        factory,
                        component.publishedEvents,
                    )
                } else {
                    component
                }

            add(list)
        }
    }
}
