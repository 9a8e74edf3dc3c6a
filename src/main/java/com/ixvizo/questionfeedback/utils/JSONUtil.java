/*
 * Wraps org.json so that parse failures become null or "" instead of exceptions. parseToList maps
 * an array of objects onto new instances of an entity class by reflection, setting each non-static
 * field whose name is a key, up the whole superclass chain.
 */
package com.ixvizo.questionfeedback.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/*
 *Describe:JSON 解析；出错时返回 null 或 ""，由调用处判断
 */
public class JSONUtil {

    public static JSONObject parse(String json) {
        try {
            // Null input throws NullPointerException inside the JSONObject constructor and also
            // gives null.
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
        // Text that is not a JSON object gives "".
        return getString(parse(json), key);
    }

    /**
     * A JSON array of objects, each field of T (its int, String and List&lt;entity&gt; fields, those of its
     * superclasses too) filled from the member of its name; null when json is no such array.
     */
    public static <T> List<T> parseToList(String json, Class<T> cls) {
        try {
            // For example, [{"id":1,"name":"A","subs":[{"id":2,"name":"B"}]}] as ClassifyEntity
            // gives one item with id 1 and name "A", whose subs holds one item with id 2 and name
            // "B".
            JSONArray array = new JSONArray(json);
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Needs an accessible no-argument constructor; otherwise the exception makes the
                // whole result null.
                T t = cls.newInstance();
                for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        // Keys with no field are ignored, and fields with no key keep their
                        // defaults (0 or null).
                        if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName())) {
                            continue;
                        }
                        f.setAccessible(true);
                        if (f.getType() == List.class) {
                            // The element type comes from the declared generic, e.g.
                            // List<SmallClassifyEntity>. A failed nested parse stores null instead
                            // of failing the outer list.
                            Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                            f.set(t, parseToList(o.getString(f.getName()), item));
                        } else if (f.getType() == int.class) {
                            f.setInt(t, o.getInt(f.getName()));
                        } else {
                            // A field of any type other than String here fails in f.set, which
                            // nulls the whole result.
                            f.set(t, o.getString(f.getName()));
                        }
                    }
                }
                list.add(t);
            }
            return list;
        } catch (Exception e) {
            // Any failure in any element drops the whole list.
            return null;
        }
    }
}
