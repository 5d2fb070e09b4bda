/*
 * Bridges a GameMaker runner to Firebase: one Firestore document per user id for save data,
 * Analytics events, Crashlytics messages and Remote Config values. Results of Firestore and Remote
 * Config calls come back asynchronously as runner maps tagged with an "id" (such as "Firestore" or
 * "remote_config") and posted through RunnerJNILib. The Firestore calls need dataBaseInit first,
 * because it sets uID, the Firestore instance and the SharedPreferences cache that read_dataBase
 * fills. Analytics calls need Init first, and the Remote Config getters need Init_with_block
 * first. Remote Config retries a failed fetch on a timer until it succeeds.
 */
package com.jaldania.toysmaster;

import util.Logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.yoyogames.runner.RunnerJNILib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class gme_firebase extends RunnerSocial
{
	private static final String TAG = "yoyo";
	/**
	 * Event kind sent with every async map this class posts back to the runner.
	 */
	private static final int EVENT_OTHER_SOCIAL = 70;
	public FirebaseFirestore dataBase;
	private FirebaseAnalytics mFirebaseAnalytics;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Stays empty until dataBaseInit sets it; read, write and clear return early while it is
	 * empty, so they never touch a null dataBase.
	 */
	public String uID = "";
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
    private HashMap<String,String> map_cdn = new HashMap<String,String>();
	private String str_init;
	public Timer time;

	private double test = 0.0d;
	/**
	 * Becomes true only after a successful fetch and activate; getRemoteDouble logs received
	 * values only once it is set.
	 */
	private boolean fetched = false;
	/**
	 * Guards Init_with_block so Remote Config is set up once per instance; timer retries call
	 * initRemoteConfig directly and skip this guard.
	 */
	public boolean initialize = false;
	/**
	 * Holds the JSON of the last successful read, mirrored in SharedPreferences under "lastData";
	 * "{}" when nothing has been saved.
	 */
	public String lastData = "";
	

	@Override
	public void Init() {
		AnalyticsInit();
	}

    public void Init_with_block(String defaults, final double developer)
    {
        if (initialize) return;
        initialize = true;
        initRemoteConfig(defaults, developer);
    }

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{

		// With no activity there is nothing to notify, so no event is posted.
		if (RunnerActivity.CurrentActivity == null) {
			return;
		}

		// Posts an "afterResume" event so game code can react to the app returning to the
		// foreground.
		int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
		RunnerJNILib.DsMapAddStringTs(dsMap, "id", "afterResume");
		RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
	}

	
	private void log(String message) {
		Logs.logTagged("FireStore: ", message, "yoyo");
	}

    public void dataBaseInit(String ID)
    {
		// Access a Cloud Firestore instance from your Activity
		uID = ID;
		dataBase = FirebaseFirestore.getInstance();
		// Opens the private "Firestore" preferences file that keeps lastData across sessions.
		pref = RunnerActivity.CurrentActivity.getSharedPreferences("Firestore",Context.MODE_PRIVATE);
		editor = pref.edit();
		// Restores the cached value, so get_lastData answers with the previous session's data
		// before any read finishes.
		lastData = pref.getString("lastData","{}");
		
		log("init dataBase");
		
	}
	
	public String get_lastData() {
		log("return last data : "+lastData);
		return lastData;
	}
	
	
	public void clear_dataBase() {
		if (uID.equals("")) {
			log("Can't clear because uID is unknown");
			return;
		}
		// A clear stores the literal "clearData" under the json key through the same call chain as
		// write_dataBase, and only the reported type differs.
		String data = "clearData";
		Map<String, Object> user = Logs.singletonMap("json", data);
		
		log("clear map");
		dataBase.a().a(uID)
				.a(user)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void v) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
						RunnerJNILib.DsMapAddStringTs(dsMap, "type", "clear");
						// Status 1 marks success and 0 marks failure, the same as in write and
						// read.
						RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 1);
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);

						log("clear successful");
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
						RunnerJNILib.DsMapAddStringTs(dsMap, "type", "clear");
						RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 0);
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);

						log("Error clear" + e.toString());
					}
				});
		

	}
	
	
	public void write_dataBase(String data) {
		if (uID.equals("")) {
			log("Can't write because uID is unknown");
			return;
		}
		
		// The payload goes under the key "json", which read_dataBase later reads back.
		Map<String, Object> user = Logs.singletonMap("json", data);
		
		log("write map");
		dataBase.a().a(uID)
				.a(user)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void v) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
						RunnerJNILib.DsMapAddStringTs(dsMap, "type", "write");
						RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 1);
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);


						log("write successful");
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
						RunnerJNILib.DsMapAddStringTs(dsMap, "type", "write");
						RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 0);
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);


						log("Error adding document" + e.toString());
					}
				});
		
		
	}


	public void read_dataBase() {
		if (uID.equals("")) {
			log("Can't read because uID is unknown");
			return;
		}
		
		log("read dataBase");
		dataBase.a().a(uID).get()
				.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
					@Override
					public void onSuccess(DocumentSnapshot document) {

						// A read reports one of three statuses: 1 with the stored JSON, -1 when no
						// document exists for uID, or 0 when the request fails.
						if (document.exists()) {
							
							
							int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
							RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
							RunnerJNILib.DsMapAddStringTs(dsMap, "type", "read");
							RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 1);
							
							Map<String, Object> data = document.getData();
							log("Document data: " + data);
							// Only the json field is passed on; other fields in the document are
							// ignored.
							String json = data.get("json").toString();
							
							lastData = json;
							editor.putString("lastData",json);
							// commit writes synchronously, so the cache is on disk before the
							// runner gets the result.
							editor.commit();
								
							RunnerJNILib.DsMapAddStringTs(dsMap, "result", json);
							RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
						} else {
							// With no remote document, lastData falls back to the local cache,
							// while the event still carries an empty result.
							lastData = pref.getString("lastData","{}");
							
							int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
							RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
							RunnerJNILib.DsMapAddStringTs(dsMap, "type", "read");
							RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", -1);
							RunnerJNILib.DsMapAddStringTs(dsMap, "result", "");
							RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
								
							log("Document does not exist");
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "Firestore");
						RunnerJNILib.DsMapAddStringTs(dsMap, "type", "read");
						RunnerJNILib.DsMapAddDoubleTs(dsMap, "status", 0);
						RunnerJNILib.DsMapAddStringTs(dsMap, "result", "");
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
							
						log("Error getting document: " + e.toString());
					}
				});
		
	}
	
	/**
	 * Malformed JSON gives null instead of an empty map, so callers must check for null.
	 */
	public static Map<String, Object> jsonToMap(String json) {
		Map<String, Object> retMap = new HashMap<>();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			retMap = toMap(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return retMap;
	}
	
	
	public String mapToString(Map<String, Object> map) {
		
		// Gson handles nested maps and lists, so values kept from toMap serialize back to JSON.
		return new Gson().toJson(map);
	}

	
	
	/**
	 * Copies only the top-level keys; nested objects and arrays stay as org.json values and are
	 * not converted.
	 */
	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<>();
		
		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);
			
			map.put(key, value);
		}
		return map;
	}
	
	
	
	
	public void AnalyticsInit() {

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(RunnerActivity.CurrentActivity);
		Log.i("yoyo", "Init FireBase Analytics");
    }
	
	
	public void AnalyticsEvent(String event_name, String pairs) //  "key_1,value_1,key_2,value_2,...."
	{

		// Keys and values cannot contain commas, because the string is split on every comma.
		String[] pairs_array = pairs.split(",");

		Bundle bundle = new Bundle();

		// Rounding the length down to an even count drops a trailing unpaired item: "a,1,b" gives
		// 3 items, the loop bound is 2, and only a=1 is logged.
		for (int i = 0; i < pairs_array.length / 2 * 2; i = i + 2) {

			bundle.putString(pairs_array[i], pairs_array[i + 1]);

			Log.i("yoyo","Key:"+pairs_array[i]);
			Log.i("yoyo","Value:"+pairs_array[i + 1]);

		}

		mFirebaseAnalytics.logEvent(event_name, bundle);

		Log.i("yoyo", "Analytics EVENT. NAME:" + event_name + " KEY/VALS:" + pairs);
    }
	

	public void AnalyticsEvent(String event_name)
	{

		Bundle bundle = new Bundle();
		// Spaces become underscores, so "level up" is logged as "level_up"; the two-argument
		// overload does not do this.
		String new_event_name = event_name.replace(' ','_');
		mFirebaseAnalytics.logEvent(new_event_name, bundle);

		Logs.logTagged("Analytics EVENT. NAME:", new_event_name, "yoyo");
    }
    
    
	public void AnalyticsSetUserProperty(String name, String value)
    {
		mFirebaseAnalytics.setUserProperty(name, value);
    }
	
	
	public void CrashReport_putMessage(String s) {
		FirebaseCrashlytics.getInstance().log("GML: " + s);
	}
	
	public void CrashReport_showError(double isFatal) {
		// Converts the runner's numeric flag with a 0.5 threshold: 1 is fatal, and 0 or 0.5 is
		// not.
		boolean fatal = isFatal > 0.5d;
		
		GMLException.showErrorText(fatal);
	}
	
	
	public double getRemoteBool(String key) {
		boolean retBool = this.mFirebaseRemoteConfig.getBoolean(key);
		
		// The runner gets booleans as 1.0 or 0.0.
		if(retBool)return 1.0d;
		
		return 0.0d;
	}
	
	
	public double getRemoteDouble(String key) {
		double value = this.mFirebaseRemoteConfig.getDouble(key);
		
		int whole = (int)value;
		double fraction = value - whole;
		if (fetched) {
			String msg = "";
			// Whole numbers are formatted without decimals: 3.0 gives "{\"k\":\"3\"}" and 2.5
			// gives "{\"k\":\"2.5\"}". The message is only logged, and the returned value is
			// unchanged.
			if (Math.abs(fraction) < 0.0001d) {
				msg = "{\"" + key + "\":\"" + String.valueOf(whole) + "\"}";
			} else {
				msg = "{\"" + key + "\":\"" + String.valueOf(value) + "\"}";
			}
			
			Log.i("yoyo", "Received_remote " + key + ": " + String.valueOf(value) + "\r\n" + msg);
		}
		return value;
	}


	public String getRemoteString(String key) {
		return this.mFirebaseRemoteConfig.getString(key);
	}


	public void initRemoteConfig(String defaults, final double developer) {
		Log.i(TAG, "RC Init...");
		// Defaults arrive as "key;value;key;value"; a trailing odd item is dropped, so "a;1;b"
		// becomes {a="1"}, and every value is stored as a string.
		String[] remoteDefs = defaults.split(";");
		
		Map<String, Object> remoteMap = new HashMap<String, Object>();
		
		for (int i=0; i<remoteDefs.length/2*2; i+=2) {
			remoteMap.put(remoteDefs[i],remoteDefs[i+1]);
		}
		// 12 hours, which is 43200 seconds; any nonzero developer flag drops this to 0 so that
		// every fetch goes to the server.
		long minimumFetchInterval = 3600*12;

		if (developer != 0.0){
			minimumFetchInterval = 0;
			Log.i(TAG, "RC developer mode.");
		}
		
		this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		this.mFirebaseRemoteConfig.setDefaultsAsync(remoteMap);
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(minimumFetchInterval)
				.build();
		this.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		this.mFirebaseRemoteConfig
				.fetch(minimumFetchInterval)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {

						int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMap, "id", "remote_config");

						if (task.isSuccessful()) {
							Log.d(TAG, "RC Fetch Succeeded");
							RunnerJNILib.DsMapAddDoubleTs(dsMap, "fetch", 1);

							// Activating makes the fetched values visible to the getters, and a
							// pending retry timer is cancelled because it is no longer needed.
							mFirebaseRemoteConfig.activate();
							fetched = true;

							if (time != null) {
								time.cancel();
								time.purge();
								time = null;
							}

						} else {
							Log.d(TAG, "RC Fetch failed");
							RunnerJNILib.DsMapAddDoubleTs(dsMap, "fetch", 0);
							// Retry the whole setup after 30 seconds
							time = new Timer();
							time.schedule(new TimerTask() {
								@Override
								public void run() {

									if (time != null) {
										time.cancel();
										time.purge();
										time = null;
									}

									Log.d(TAG, "Timer fetch retry ");
									initRemoteConfig(defaults, developer);
								}
							}, 30000, 30000);
						}

						// Posted on both success and failure, with fetch set to 1 or 0.
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
					}
				});
    }


}
