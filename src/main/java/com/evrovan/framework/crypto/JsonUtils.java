/*
 * Null-tolerant accessors for org.json: parseJsonObject turns text into a JSONObject or null. Each
 * getter returns the caller's default when the object is null, the key is absent, or the stored
 * value cannot be read as the requested type. Exceptions are swallowed, so callers never see a
 * JSONException.
 */
package com.evrovan.framework.crypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

  public static JSONObject parseJsonObject(final String data) {
    JSONObject result = null;
    if (data != null) {
      try {
        // Malformed text gives null, the same result as null input.
        result = new JSONObject(data);
      } catch (JSONException e) {
      }
    }
    return result;
  }

  public static String getString(final JSONObject jo, final String key, final String def) {
    String result = def;
    try {
      // has() is checked first, so a missing key falls back to def; a present key whose value
      // cannot be converted throws inside the getter and also yields def.
      if (jo != null && jo.has(key)) {
        result = jo.getString(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public static double getDouble(final JSONObject jo, final String key, final double def) {
    double result = def;
    try {
      if (jo != null && jo.has(key)) {
        result = jo.getDouble(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public static int getInt(final JSONObject jo, final String key, final int def) {
    int result = def;
    try {
      if (jo != null && jo.has(key)) {
        // org.json coerces numbers and numeric strings here, so a stored 3.7 read through getInt
        // gives 3 rather than the default.
        result = jo.getInt(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public static long getLong(final JSONObject jo, final String key, final long def) {
    long result = def;
    try {
      if (jo != null && jo.has(key)) {
        result = jo.getLong(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public static boolean getBoolean(final JSONObject jo, final String key, final boolean def) {
    boolean result = def;
    try {
      if (jo != null && jo.has(key)) {
        result = jo.getBoolean(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public static JSONObject getJsonObject(final JSONObject jo, final String key, final JSONObject def) {
    JSONObject result = def;
    try {
      if (jo != null && jo.has(key)) {
        result = jo.getJSONObject(key);
      }
    } catch (Exception e) {
    }
    return result;
  }

}
