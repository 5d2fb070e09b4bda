/*
 * Sends ad requests to a server and turns VAST XML into VastAd objects. requestAd builds a URL,
 * JSON headers and a JSON body from AdRequestParams, then hands them to a RequestDispatcher using
 * the shared executor and timeoutMs, with an AdResponseCallback receiving the result. fetchVast
 * does the same for a VAST URL, using a FetchCallback. parseVastAd reads one ad element into
 * tracking events and media files. The two constructors store different types in requestBody and
 * headers, and each network method casts them, so each method works only on an instance from the
 * matching constructor.
 */
package vast;

import adload.AdLoadListener;

import adrequest.AdRequestParams;

import adresponse.AdResponseCallback;
import adresponse.AdResponseListener;

import app.support.MultiTypeHelper;

import vastmodel.TrackingEvent;
import vastmodel.VastAd;
import vastmodel.VastAdType;

import vastutil.SdkUtils;

import app.support.SharedFactory;

import ad.network.RequestDispatcher;

import android.content.Context;
import android.webkit.WebSettings;

import androidx.fragment.app.f0_2;

import jsonutil.EmojiInitCallback;

import mediafile.MediaFileParser;

import rtb.RtbValues;

import vastfetch.FetchCallback;

import xml.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Vast Requester
 */
public final class VastRequester {
    /**
     * Holds a MultiTypeHelper when built by the Context-only constructor and a JSONObject when
     * built by the three-argument one; requestAd casts it to the first type, fetchVast to the
     * second.
     */
    public final Object requestBody;
    public final Context context;
    /**
     * Passed to every RequestDispatcher this instance creates.
     */
    public Executor executor;
    /**
     * Request timeout in milliseconds: 15000 unless the three-argument constructor supplies
     * another value. It is also passed to each RequestDispatcher.
     */
    public int timeoutMs;
    /**
     * Holds a SharedFactory from the Context-only constructor, or JSON headers with Content-Type
     * and User-Agent from the three-argument one; fetchVast sends it as the request headers.
     */
    public final Object headers;

    /**
     * Uses a private single-thread executor and a 15000 ms timeout, and fills requestBody and
     * headers with the object types that requestAd expects.
     */
    public VastRequester(Context context) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        SharedFactory sharedFactory = new SharedFactory(10);
        this.requestBody = new MultiTypeHelper(11);
        this.context = context;
        this.executor = service;
        this.timeoutMs = 15000;
        this.headers = sharedFactory;
    }

    /**
     * The executor and timeout assigned first are replaced by the arguments at the end, so the
     * passed values are the ones kept.
     */
    public VastRequester(Context context, Executor executor, int timeoutMs) {
        this.executor = Executors.newSingleThreadExecutor();
        this.timeoutMs = 15000;
        this.context = context;
        this.requestBody = new JSONObject();
        Random random = SdkUtils.random;
        String defaultUserAgent;
        // If context is null or getDefaultUserAgent throws, the User-Agent header falls back to
        // the JVM's http.agent system property.
        if (context != null) {
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                defaultUserAgent = System.getProperty("http.agent");
            }
        } else {
            defaultUserAgent = System.getProperty("http.agent");
        }
        this.headers = EmojiInitCallback.jsonOf("Content-Type", "application/json", "User-Agent", defaultUserAgent);
        this.executor = executor;
        this.timeoutMs = timeoutMs;
    }
    /**
     * Builds and sends one ad request. The three path segments form the tail of the URL, and
     * firstPathSegment is also passed to the response callback. requestBody must be a
     * MultiTypeHelper (from the Context-only constructor), because the cast below runs outside any
     * try and throws otherwise.
     */
    public void requestAd(int firstPathSegment, int secondPathSegment, int thirdPathSegment, AdRequestParams params, Map map, String openRtbPartnerId, AdResponseListener listener) {
        HashMap extras = new HashMap();
        MultiTypeHelper multiTypeHelper = (MultiTypeHelper)this.requestBody;
        // Only String and Integer values are kept as extras; values of any other type are dropped,
        // and a null map leaves extras empty. Keys are cast to String.
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String)entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    extras.put(key, (String)value);
                    continue;
                }
                if (!(value instanceof Integer)) continue;
                extras.put(key, (Integer)value);
            }
        }
        String requestUrl = null;
        try {
            String baseUrl = params.baseUrl;
            try {
                // Adds a slash only when baseUrl lacks one: base "api" with segments 1, 2, 3 gives
                // "api/ad/1/2/3", and "api/" gives the same. An empty baseUrl makes charAt(-1)
                // throw, and the fallback then yields "ad/1/2/3".
                char lastChar = baseUrl.charAt(baseUrl.length() - 1);
                String separator = lastChar == '/' ? "" : "/";
                requestUrl = "" + baseUrl + separator + "ad/" + firstPathSegment + "/" + secondPathSegment + "/" + thirdPathSegment;
            }
            catch (Exception e) {
                requestUrl = baseUrl + "ad/" + firstPathSegment + "/" + secondPathSegment + "/" + thirdPathSegment;
            }
        }
        catch (Exception e) {
            // Reached only when reading params.baseUrl itself fails; the URL is then null.
            requestUrl = null;
        }
        JSONObject headersJson = null;
        try {
            headersJson = EmojiInitCallback.jsonOf("Content-Type", "application/json", "User-Agent", params.userAgent);
        }
        catch (Exception e) {
            // If building the headers throws, an empty JSON object is sent instead.
            headersJson = new JSONObject();
        }
        JSONObject body = null;
        try {
            // Keys and values alternate in this array: each even index holds one of the 19 key
            // names, and the odd index after it holds that key's value. jsonOf pairs them up.
            Object[] values = new Object[38];
            values[0] = "test";
            values[1] = params.test;
            values[2] = "sdkVersion";
            values[3] = params.sdkVersion;
            values[4] = "rnd";
            values[5] = SdkUtils.randomNumber();
            values[6] = "bundle";
            values[7] = params.bundle;
            values[8] = "name";
            values[9] = params.name;
            values[10] = "dauid";
            values[11] = params.dauid;
            values[12] = "ct";
            // ct is sent as the ordinal of the connection-type enum, not as its name.
            values[13] = SdkUtils.connectionType(params.context).ordinal();
            values[14] = "lang";
            values[15] = params.lang;
            values[16] = "device";
            values[17] = params.device;
            values[18] = "pos";
            values[19] = RtbValues.position(params.position);
            values[20] = "skip";
            values[21] = f0_2.g(params.skip);
            values[22] = "playbackmethod";
            values[23] = RtbValues.playbackMethod(params.playbackMethod);
            values[24] = "startdelay";
            values[25] = RtbValues.startDelay(params.startDelay);
            values[26] = "instl";
            values[27] = f0_2.g(params.interstitial);
            values[28] = "w";
            values[29] = params.width;
            values[30] = "h";
            values[31] = params.height;
            values[32] = "timestamp";
            ((SharedFactory)this.headers).getClass();
            values[33] = System.currentTimeMillis();
            values[34] = "openRtbPartnerId";
            values[35] = openRtbPartnerId;
            values[36] = "publisherConfiguration";
            values[37] = params.publisherConfiguration.serialize();
            body = EmojiInitCallback.jsonOf(values);
            multiTypeHelper.getClass();
            // Extras are merged after the fixed fields, so they are added only when every field
            // above was built without an exception.
            MultiTypeHelper.copyMapToJson(extras, body);
        }
        catch (Exception e) {
            // Any failure while building, such as a null publisherConfiguration, discards all
            // fields and extras and sends an empty JSON body.
            e.printStackTrace();
            body = new JSONObject();
        }
        AdLoadListener adLoadListener = params.adLoadListener;
        // A new dispatcher is created for each call and shares this instance's executor and
        // timeout; the callback also receives the URL, body, path segment and extras that were
        // sent.
        RequestDispatcher requestDispatcher = new RequestDispatcher(this.executor, this.timeoutMs);
        requestDispatcher.execute2(requestUrl, body, headersJson, new AdResponseCallback(this, requestUrl, body, firstPathSegment, adLoadListener, extras, listener));
    }
    /**
     * Reads one VAST ad element. Error and Impression URLs are searched under the whole element,
     * while click, tracking and media file elements are read only under the first Creative.
     * Tracking events are appended in a fixed order: errors, impressions, click-throughs, click
     * trackings, then Tracking elements.
     */
    public VastAd parseVastAd(Element element) {
        VastAd vastAd = new VastAd();
        boolean isInLine = XmlUtils.getElements(element, "InLine").size() > 0;
        boolean isWrapper = XmlUtils.getElements(element, "Wrapper").size() > 0;
        if (isInLine) {
            vastAd.type = VastAdType.InLine;
        }
        // This check runs after the InLine check, so an element that contains both is typed as
        // Wrapper.
        if (isWrapper) {
            vastAd.type = VastAdType.Wrapper;
        }
        Element adTagUriElement = XmlUtils.getElement(element, "VASTAdTagURI");
        if (adTagUriElement != null) {
            vastAd.adTagUri = adTagUriElement.getTextContent();
        }
        for (Element errorElement : (ArrayList<Element>) XmlUtils.getElements(element, "Error")) {
            TrackingEvent event = new TrackingEvent();
            event.event = "vast_error";
            event.url = errorElement.getTextContent();
            vastAd.trackingEvents.add(event);
        }
        for (Element impressionElement : (ArrayList<Element>) XmlUtils.getElements(element, "Impression")) {
            TrackingEvent event = new TrackingEvent();
            event.event = "vast_impression";
            event.url = impressionElement.getTextContent();
            vastAd.trackingEvents.add(event);
        }
        Element creative = XmlUtils.getElement(element, "Creative");
        for (Element clickThroughElement : (ArrayList<Element>) XmlUtils.getElements(creative, "ClickThrough")) {
            TrackingEvent event = new TrackingEvent();
            event.event = "vast_click_through";
            String text = clickThroughElement.getTextContent();
            event.url = text.replace("&amp;", "&").replace("%3A", ":").replace("%2F", "/");
            vastAd.trackingEvents.add(event);
        }
        for (Element clickTrackingElement : (ArrayList<Element>) XmlUtils.getElements(creative, "ClickTracking")) {
            TrackingEvent event = new TrackingEvent();
            event.event = "vast_click_tracking";
            event.url = clickTrackingElement.getTextContent();
            vastAd.trackingEvents.add(event);
        }
        ArrayList trackingElements = XmlUtils.getElements(creative, "Tracking");
        int trackingCount = trackingElements.size();
        int trackingIndex = 0;
        while (trackingIndex < trackingCount) {
            Element trackingElement = (Element)trackingElements.get(trackingIndex);
            TrackingEvent event = new TrackingEvent();
            // The event name is the Tracking element's event attribute with a vast_ prefix, so
            // event="start" gives "vast_start".
            event.event = "vast_" + trackingElement.getAttribute("event");
            event.url = trackingElement.getTextContent();
            vastAd.trackingEvents.add(event);
            ++trackingIndex;
        }
        // A single parser, built with this requester and the same vastAd, receives every MediaFile
        // element in document order.
        MediaFileParser mediaFileParser = new MediaFileParser(6, this, vastAd);
        ArrayList mediaFileElements = XmlUtils.getElements(creative, "MediaFile");
        int mediaFileCount = mediaFileElements.size();
        int mediaFileIndex = 0;
        while (mediaFileIndex < mediaFileCount) {
            Element mediaFileElement = (Element)mediaFileElements.get(mediaFileIndex);
            mediaFileParser.parse(mediaFileElement);
            ++mediaFileIndex;
        }
        return vastAd;
    }
    /**
     * Sends the requestBody and headers set by the three-argument constructor; on an instance from
     * the Context-only constructor, these JSONObject casts throw. The FetchCallback receives
     * vastCallback and vastAd for handling the response.
     */
    public void fetchVast(String url, VastAd vastAd, VastCallback vastCallback) {
        RequestDispatcher requestDispatcher = new RequestDispatcher(this.executor, this.timeoutMs);
        requestDispatcher.execute2(url, (JSONObject)this.requestBody, (JSONObject)this.headers, new FetchCallback(12, this, vastCallback, vastAd, false));
    }
}
