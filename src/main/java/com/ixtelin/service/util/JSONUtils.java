package com.ixtelin.service.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson wrapper for the server's replies. Bean fields are matched to the JSON by name. A body that
 * is not JSON of the expected shape gives null instead of an exception, so callers treat null as a
 * failed reply.
 */
public class JSONUtils {
    /**
     * Gson is thread-safe, so one instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Malformed JSON raises JsonSyntaxException, a JsonParseException, and gives null
            // here.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * For generic envelopes such as MsgBean<User>: the type comes from the TypeToken subclass.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            // Needed for generic beans: with a plain class, T would come back as Gson's generic
            // map.
            return gson.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object gives the text "null".
        return gson.toJson(object);
    }
}
