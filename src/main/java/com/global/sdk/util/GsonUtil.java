package com.global.sdk.util;

import com.google.gson.Gson;

public class GsonUtil {
    /**
     * One shared instance; Gson is thread-safe, so concurrent calls may use it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses a JSON text into the given type; the caller handles a parse exception.
     */
    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
