/*
 * Rebuilds objects from an Android Parcel for many unrelated types, choosing the type by the
 * integer kind given when the creator is built. newArray and createFromParcel branch on the same
 * kind numbers, and any kind outside 0..28 falls through to the session Token branch in both.
 * Hand-written branches read fields one by one in a fixed order that must match how each type was
 * written. Other branches hand the parcel to a type's own Parcel constructor or to a framework
 * creator. Enums travel as ordinals, except ErrorCode, which is matched by a stored code value.
 */
package app.media

import app.ads.Ad
import app.ads.AdInfo
import app.ads.AdMedia
import app.ads.AdMetadata
import app.ads.AdPlacement
import app.ads.AdPricingModel
import app.ads.AdStatus

import app.catalog.MediaBundle
import app.catalog.MediaKind
import app.catalog.MediaLabel
import app.catalog.MediaTrack

import app.entries.StoredEntry

import app.events.EventRecord

import app.intent.IntentHolder
import app.intent.PendingIntentHolder

import app.state.ViewState

import app.tracks.TrackEntry
import app.tracks.TrackKey
import app.tracks.TrackMetadata

import android.app.PendingIntent
import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.support.v4.media.session.MediaSessionCompat.ResultReceiverWrapper
import android.support.v4.media.session.MediaSessionCompat.Token

import androidx.versionedparcelable.ParcelImpl

import com.google.android.gms.fido.fido2.api.common.zzax
import com.google.android.gms.fido.fido2.api.common.zzay
import com.google.android.gms.fido.u2f.api.common.ErrorCode
import com.google.android.gms.games.multiplayer.realtime.zzb

import java.util.ArrayList
import java.util.HashMap

/**
 * kind is only read, never changed, so one instance always answers for the same branch. Through
 * the Parcelable.Creator contract the platform calls createFromParcel once per stored object and
 * newArray when it needs a typed array.
 */
class MediaParcelCreator(
    val kind: Int
): Parcelable.Creator<Any> {
    /**
     * Allocates a null-filled array of the requested size whose element type is tied to kind. For
     * example, kind 3 with size 4 gives an Array<Ad?> of four nulls.
     */
    override fun newArray(size: Int): Array<out Any?> {
        when(kind) {
            0 -> return arrayOfNulls<AdTiming>(size)
            1 -> return arrayOfNulls<AdInfo>(size)
            2 -> return arrayOfNulls<AdPricingModel>(size)
            3 -> return arrayOfNulls<Ad>(size)
            4 -> return arrayOfNulls<AdStatus>(size)
            5 -> return arrayOfNulls<AdMetadata>(size)
            6 -> return arrayOfNulls<AdMedia>(size)
            7 -> return arrayOfNulls<AdPlacement>(size)
            8 -> return arrayOfNulls<ViewState>(size)
            9 -> return arrayOfNulls<MediaBundle>(size)
            10 -> return arrayOfNulls<MediaKind>(size)
            11 -> return arrayOfNulls<MediaLabel>(size)
            12 -> return arrayOfNulls<MediaTrack>(size)
            13 -> return arrayOfNulls<ParcelImpl>(size)
            14 -> return arrayOfNulls<zzay>(size)
            15 -> return arrayOfNulls<IntentHolder>(size)
            16 -> return arrayOfNulls<ErrorCode>(size)
            17 -> return arrayOfNulls<StoredEntry>(size)
            18 -> return arrayOfNulls<EventRecord>(size)
            19 -> return arrayOfNulls<TrackMetadata>(size)
            20 -> return arrayOfNulls<TrackEntry>(size)
            21 -> return arrayOfNulls<TrackKey>(size)
            22 -> return arrayOfNulls<zzb>(size)
            23 -> return arrayOfNulls<MediaItem>(size)
            24 -> return arrayOfNulls<MediaDescriptionCompat>(size)
            25 -> return arrayOfNulls<MediaMetadataCompat>(size)
            26 -> return arrayOfNulls<RatingCompat>(size)
            27 -> return arrayOfNulls<QueueItem>(size)
            28 -> return arrayOfNulls<ResultReceiverWrapper>(size)
            else -> return arrayOfNulls<Token>(size)
        }
    }

    /**
     * Reads one object starting at the parcel's current position and leaves the position just
     * after it. Each branch must consume exactly what the writer wrote, in the same order, or
     * every later read in the parcel is shifted.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        when(kind) {
            // The five ints must sit in the parcel in exactly this order. The -1 defaults are
            // replaced as each read runs.
            0 -> return AdTiming(0).apply {
                this.adDuration = -1
                this.countDownInterval = -1
                this.prefetchTime = -1
                this.preRollTime = -1
                this.skipControlTime = -1
                this.adDuration = parcel.readInt()
                this.countDownInterval = parcel.readInt()
                this.prefetchTime = parcel.readInt()
                this.preRollTime = parcel.readInt()
                this.skipControlTime = parcel.readInt()
            }
            // The read order is eight ints, the pricing model as a Parcelable, six booleans stored
            // as bytes, two strings, the nested Ad, the bid as a long and the owner string. extras
            // keeps its fresh empty HashMap because nothing is read into it.
            1 -> return AdInfo(0).apply {
                this.id = 0
                this.requestId = 0
                this.balanceId = 0
                this.publisherId = 0
                this.ownerId = 0
                this.networkId = 0
                this.groupId = 0
                this.priority = 0
                this.pricingModel = AdPricingModel.CPM
                this.hybridHeader = false
                this.hybridDelivery = false
                this.disabled = false
                this.disabledHybrid = false
                this.requireBrandSafety = false
                this.ignoreReport = false
                this.isOpenMeasurementAdSession = false
                this.network = null
                this.creativeId = null
                this.ad = Ad()
                this.extras = HashMap()
                this.owner = null
                this.id = parcel.readInt()
                this.requestId = parcel.readInt()
                this.balanceId = parcel.readInt()
                this.publisherId = parcel.readInt()
                this.ownerId = parcel.readInt()
                this.networkId = parcel.readInt()
                this.groupId = parcel.readInt()
                this.priority = parcel.readInt()
                this.pricingModel = parcel.readParcelable(AdPricingModel::class.java.classLoader)
                // A boolean takes one byte, and any nonzero byte reads as true, not just 1.
                this.hybridHeader = parcel.readByte() != 0.toByte()
                this.hybridDelivery = parcel.readByte() != 0.toByte()
                this.disabled = parcel.readByte() != 0.toByte()
                this.disabledHybrid = parcel.readByte() != 0.toByte()
                this.requireBrandSafety = parcel.readByte() != 0.toByte()
                this.ignoreReport = parcel.readByte() != 0.toByte()
                this.network = parcel.readString()
                this.creativeId = parcel.readString()
                this.ad = parcel.readParcelable(Ad::class.java.classLoader)
                this.bid = parcel.readLong()
                this.owner = parcel.readString()
            }
            // Enums travel as their ordinal, so an int of 1 gives values()[1]. A negative or
            // too-large int throws ArrayIndexOutOfBoundsException, and reordering the enum's
            // constants changes what stored ordinals mean.
            2 -> return AdPricingModel.values()[parcel.readInt()]
            // After the defaults, fields come from the parcel in the order shown. trackingUrls is
            // rebuilt from a string list, and timing and metadata are nested Parcelables read with
            // their own classes' loaders.
            3 -> return Ad(0).apply {
                this.id = 0
                this.adSystem = null
                this.sequence = 0
                this.status = AdStatus.invalid
                this.hybrid = true
                this.remote = true
                this.preprocessed = false
                this.creativeId = null
                this.ownerKey = null
                this.locationKey = null
                this.supportedCurrencyCodes = null
                this.creativeUrl = null
                this.trackingUrls = ArrayList()
                this.clickUrl = null
                this.timing = AdTiming()
                this.metadata = AdMetadata()
                this.id = parcel.readInt()
                this.adSystem = parcel.readString()
                this.sequence = parcel.readInt()
                this.status = parcel.readParcelable(AdStatus::class.java.classLoader)
                this.hybrid = parcel.readByte() != 0.toByte()
                this.remote = parcel.readByte() != 0.toByte()
                this.preprocessed = parcel.readByte() != 0.toByte()
                this.creativeId = parcel.readString()
                this.ownerKey = parcel.readString()
                this.locationKey = parcel.readString()
                this.supportedCurrencyCodes = parcel.readString()
                this.creativeUrl = parcel.readString()
                this.trackingUrls = parcel.createStringArrayList()
                this.clickUrl = parcel.readString()
                this.timing = parcel.readParcelable(AdTiming::class.java.classLoader)
                this.metadata = parcel.readParcelable(AdMetadata::class.java.classLoader)
            }
            4 -> return AdStatus.values()[parcel.readInt()]
            // callToAction keeps its null default because no read targets it. The reads run two
            // ints, two URL strings, three size ints, eight strings, then the nested AdMedia.
            5 -> return AdMetadata(0).apply {
                this.adType = 0
                this.adFormat = 0
                this.reportImpressionUrl = null
                this.thankYouUrl = null
                this.width = 0
                this.height = 0
                this.duration = 0
                this.title = null
                this.titleAccessibility = null
                this.brandName = null
                this.sponsorName = null
                this.imageUrl = null
                this.imageAccessibility = null
                this.bodySnippet = null
                this.bodySnippetAccessibility = null
                this.callToAction = null
                this.mediaInformation = AdMedia()
                this.adType = parcel.readInt()
                this.adFormat = parcel.readInt()
                this.reportImpressionUrl = parcel.readString()
                this.thankYouUrl = parcel.readString()
                this.width = parcel.readInt()
                this.height = parcel.readInt()
                this.duration = parcel.readInt()
                this.title = parcel.readString()
                this.titleAccessibility = parcel.readString()
                this.brandName = parcel.readString()
                this.sponsorName = parcel.readString()
                this.imageUrl = parcel.readString()
                this.imageAccessibility = parcel.readString()
                this.bodySnippet = parcel.readString()
                this.bodySnippetAccessibility = parcel.readString()
                this.mediaInformation = parcel.readParcelable(AdMedia::class.java.classLoader)
            }
            // Four strings, one boolean byte, then the nested MediaBundle read through its class
            // loader.
            6 -> return AdMedia(0).apply {
                this.mimeType = null
                this.title = null
                this.description = null
                this.imageUrl = null
                this.isAutoPlay = false
                this.previewFormat = MediaBundle()
                this.mimeType = parcel.readString()
                this.title = parcel.readString()
                this.description = parcel.readString()
                this.imageUrl = parcel.readString()
                this.isAutoPlay = parcel.readByte() != 0.toByte()
                this.previewFormat = parcel.readParcelable(MediaBundle::class.java.classLoader)
            }
            // errorCode is read before time, so the writer must put them in that order. adList is
            // rebuilt element by element through AdInfo.CREATOR.
            7 -> return AdPlacement().apply {
                this.time = 0
                this.errorCode = 0
                this.status = AdStatus.invalid
                this.adList = ArrayList()
                this.errorCode = parcel.readInt()
                this.time = parcel.readInt()
                this.adList = parcel.createTypedArrayList(AdInfo.CREATOR)
                this.status = parcel.readParcelable(AdStatus::class.java.classLoader)
            }
            // ViewState's own constructor consumes its part of the parcel first, and position is
            // the next int after it.
            8 -> return ViewState(parcel).apply {
                this.position = parcel.readInt()
            }
            // An id string, the kind enum, a title, then two typed lists built by
            // MediaTrack.CREATOR and MediaLabel.CREATOR.
            9 -> return MediaBundle(0).apply {
                this.id = null
                this.kind = MediaKind.Invalid
                this.title = null
                this.tracks = ArrayList()
                this.labels = ArrayList()
                this.id = parcel.readString()
                this.kind = parcel.readParcelable(MediaKind::class.java.classLoader)
                this.title = parcel.readString()
                this.tracks = parcel.createTypedArrayList(MediaTrack.CREATOR)
                this.labels = parcel.createTypedArrayList(MediaLabel.CREATOR)
            }
            // Same ordinal scheme as kind 2.
            10 -> return MediaKind.values()[parcel.readInt()]
            11 -> return MediaLabel(0).apply {
                this.id = null
                this.text = null
                this.id = parcel.readString()
                this.text = parcel.readString()
            }
            // Two strings followed by width, height and bitrate ints.
            12 -> return MediaTrack().apply {
                this.id = null
                this.url = null
                this.width = 0
                this.height = 0
                this.bitrate = 0
                this.id = parcel.readString()
                this.url = parcel.readString()
                this.width = parcel.readInt()
                this.height = parcel.readInt()
                this.bitrate = parcel.readInt()
            }
            13 -> return ParcelImpl(parcel)
            // A single string is read and handed to zzay.a. A zzax raised there is wrapped in
            // RuntimeException, so a bad stored value fails the whole unparcel instead of yielding
            // null.
            14 -> {
                val value = parcel.readString()
                try {
                    return zzay.a(value)
                } catch (e: zzax) {
                    throw RuntimeException(e)
                }
            }
            // A PendingIntent, loaded with IntentHolder's class loader, is followed by an int
            // where any nonzero value means true.
            15 -> {
                val intent = parcel.readParcelable<PendingIntent>(IntentHolder::class.java.classLoader)
                val flag = parcel.readInt() != 0
                return PendingIntentHolder(intent, flag)
            }
            // ErrorCode is matched on a stored value rather than its ordinal: the first constant
            // whose field a equals the int read is returned. An int that no constant carries
            // yields OTHER_ERROR instead of throwing.
            16 -> {
                val readInt = parcel.readInt()
                for (code in ErrorCode.values()) {
                    if (readInt == code.a) {
                        return code
                    }
                }
                return ErrorCode.OTHER_ERROR
            }
            // These types read themselves through their own Parcel constructors, so their layout
            // is defined there.
            17 -> return StoredEntry(parcel)
            18 -> return EventRecord(parcel)
            19 -> return TrackMetadata(parcel)
            20 -> return TrackEntry(parcel)
            21 -> return TrackKey(parcel)
            // Reads nothing from the parcel, so nothing may have been written for this kind.
            22 -> return zzb()
            23 -> return MediaItem(parcel)
            // The framework MediaDescription is read first. If that yields null, this branch
            // returns null.
            24 -> {
                val descriptionObj = MediaDescription.CREATOR.createFromParcel(parcel)
                var descriptionCompat: MediaDescriptionCompat? = null
                if (descriptionObj != null) {
                    val mediaId = descriptionObj.mediaId
                    val title = descriptionObj.title
                    val subtitle = descriptionObj.subtitle
                    val descriptionText = descriptionObj.description
                    val iconBitmap: Bitmap? = descriptionObj.iconBitmap
                    val iconUri: Uri? = descriptionObj.iconUri
                    var extras: Bundle? = descriptionObj.extras
                    val mediaUri: Uri?
                    if (extras != null) {
                        // The extras class loader is set before getParcelable so the Uri stored
                        // inside the bundle can be unparceled.
                        extras.classLoader = android.support.v4.media.session.a_2::class.java.classLoader
                        mediaUri = extras.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                    } else {
                        mediaUri = null
                    }
                    // When extras carries a media Uri, the two helper keys are dealt with. If the
                    // flag key is also present and these are the only two entries, extras becomes
                    // null. Otherwise both keys are removed, so {MEDIA_URI, x} ends as {x}.
                    if (mediaUri != null) {
                        if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                            && extras.size() == 2
                        ) {
                            extras = null
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI")
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                    // The Uri carried in extras wins; otherwise the description's own mediaUri is
                    // used.
                    val uri = mediaUri ?: descriptionObj.mediaUri
                    descriptionCompat = MediaDescriptionCompat(
                        mediaId, title, subtitle, descriptionText, iconBitmap, iconUri, extras, uri
                    )
                    descriptionCompat.i = descriptionObj
                }
                return descriptionCompat
            }
            25 -> return MediaMetadataCompat(parcel)
            // RatingCompat is rebuilt from a style int followed by a float value.
            26 -> return RatingCompat(parcel.readInt(), parcel.readFloat())
            27 -> return QueueItem(parcel)
            // The ResultReceiver is unparceled with the framework's CREATOR and assigned into the
            // new wrapper.
            28 -> {
                val rrw = ResultReceiverWrapper()
                val res = ResultReceiver.CREATOR.createFromParcel(parcel) as ResultReceiver
                rrw.a = res
                return rrw
            }
            else -> {
                // The inner Parcelable is read with a null class loader, which Parcel treats as
                // its default loader. Every kind not matched above ends here.
                val token = parcel.readParcelable<Parcelable>(null)
                return Token(token)
            }
        }
    }
}
