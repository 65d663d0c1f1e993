package com.braletor.lib_billing.common.util;

import com.braletor.engine_common.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object by chained toJson calls, and reads one into a bean.
 */
public class JsonUtils {
    private final JSONObject json = new JSONObject();

    public JsonUtils toJson(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Each non-static String or int field takes the value of its snake_case key (orderId from
     * order_id). Keys the class has no field for are ignored; null when the text is not JSON.
     */
    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            T bean = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                String key = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US);
                if (Modifier.isStatic(field.getModifiers()) || !object.has(key)) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(bean, object.optInt(key));
                } else if (field.getType() == String.class) {
                    field.set(bean, object.optString(key));
                }
            }
            return bean;
        } catch (Exception e) {
            LogUtils.e("JsonUtils--fromJson error: " + e.getMessage());
            return null;
        }
    }
}
