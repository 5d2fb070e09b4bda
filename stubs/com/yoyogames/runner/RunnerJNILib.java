/*
 * Stand-in for the engine's native bridge (the runner's side of RunnerJNILib), which is not in
 * this repository. What the Java code hands to the engine, async events and request results, is
 * kept in order in `received`, one map each, and printed as one line.
 */
package com.yoyogames.runner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunnerJNILib {
    public static Context ms_context;

    /** Every event and result the engine received, in order. */
    public static final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final Map<Integer, Map<String, Object>> maps = new HashMap<>();
    private static final Map<Integer, ByteArrayOutputStream> bodies = new HashMap<>();
    private static int nextMap = 1;

    public static synchronized int jCreateDsMapTs(String[] keys, String[] strings, double[] numbers) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; keys != null && i < keys.length; i++) {
            map.put(keys[i], strings != null && strings[i] != null ? strings[i] : numbers[i]);
        }
        maps.put(nextMap, map);
        return nextMap++;
    }

    public static synchronized void DsMapAddStringTs(int map, String key, String value) {
        maps.get(map).put(key, value);
    }

    public static synchronized void DsMapAddDoubleTs(int map, String key, double value) {
        maps.get(map).put(key, value);
    }

    public static void CreateAsynEventWithDSMapTs(int map, int type) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", type);
        synchronized (RunnerJNILib.class) {
            event.putAll(maps.remove(map));
        }
        receive(event);
    }

    public static void InputResult(String result, int status, int id) {
        receive(result("InputResult", id, status, "result", result));
    }

    public static void LoginResult(String result, String username, int id) {
        Map<String, Object> login = result("LoginResult", id, null, "result", result);
        login.put("username", username);
        receive(login);
    }

    public static void HttpResultString(String result, int status, int id) {
        receive(result("HttpResultString", id, status, "result", result));
    }

    /** One chunk of a request's body; the request's HttpResult completes it. */
    public static void HttpProgress(byte[] data, int length, int id, String url, String headers, int contentLength) {
        synchronized (bodies) {
            ByteArrayOutputStream body = bodies.get(id);
            if (body == null) {
                bodies.put(id, body = new ByteArrayOutputStream());
            }
            body.write(data, 0, length);
        }
    }

    public static void HttpResult(byte[] data, int status, int id, String url, String headers) {
        ByteArrayOutputStream body;
        synchronized (bodies) {
            body = bodies.remove(id);
        }
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        if (data != null) {
            body.write(data, 0, data.length);
        }
        Map<String, Object> result = result("HttpResult", id, status, "body", new String(body.toByteArray(), StandardCharsets.UTF_8));
        result.put("url", url);
        result.put("headers", headers);
        receive(result);
    }

    public static void OpenURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ms_context.startActivity(intent);
    }

    public static String getResponseHeaders(HttpURLConnection connection) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                text.append(field.getKey()).append(": ").append(String.join(", ", field.getValue())).append('\n');
            }
        }
        return text.toString();
    }

    private static Map<String, Object> result(String kind, int id, Integer status, String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put(kind, id);
        if (status != null) {
            result.put("status", status);
        }
        result.put(key, value);
        return result;
    }

    private static void receive(Map<String, Object> item) {
        received.add(item);
        System.out.println("engine received: " + item.toString().replace("\n", "\\n").replace("\0", "\\0"));
    }
}
