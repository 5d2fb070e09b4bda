package g4;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map as JSON text.
 */
public final class l_2 {
    public String e(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
