package com.ixvizo.questionfeedback.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/*
 *Describe:JSON 解析；出错时返回 null 或 ""，由调用处判断
 */
public class JSONUtil {

    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The value under key as text (a nested object or array as its JSON), "" when absent. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static String getString(String json, String key) {
        return getString(parse(json), key);
    }

    /** A JSON array of objects, each field of T filled from the member of its name. */
    public static <T> List<T> parseToList(String json, Class<T> cls) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
