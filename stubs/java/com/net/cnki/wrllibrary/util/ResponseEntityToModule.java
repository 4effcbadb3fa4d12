// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a JSONObject onto the same-named fields of a model class.
 */
public class ResponseEntityToModule {

    private static final Gson GSON = new Gson();

    /**
     * A value that does not fit its field is reported as a JSONException, the only exception
     * callers catch.
     */
    public static Object parseJsonObjectToModule(JSONObject jsonObject, Class<?> clazz) throws JSONException {
        try {
            return GSON.fromJson(jsonObject.toString(), clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
