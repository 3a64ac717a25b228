/*
 * Wraps org.json accessors so that a JSONException, or any other failure, is printed and rethrown
 * as an unchecked RuntimeException. Callers can then read required fields without try blocks, and
 * a missing key or wrong type stops the calling method.
 */
package bridgeClass;

import org.json.JSONObject;

public class JSONObjectUtil {
    /**
     * Rethrows with the message only, so unlike the other methods the original exception is not
     * kept as the cause.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    public static JSONObject fromString(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static String getString(JSONObject obj, String key) {
        try {
            return obj.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static Double getDouble(JSONObject obj, String key) {
        try {
            return Double.valueOf(obj.getDouble(key));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static int getInt(JSONObject obj, String key) {
        try {
            return obj.getInt(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        try {
            return obj.getJSONObject(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the value as org.json stores it, such as an Integer, a String, a nested JSONObject
     * or JSONObject.NULL, which UMengProxy then checks by type.
     */
    public static Object get(JSONObject obj, String key) {
        try {
            return obj.get(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
