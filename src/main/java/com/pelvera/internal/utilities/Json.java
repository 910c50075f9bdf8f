/*
 * Converts objects to and from org.json values by reflection. serialize passes JSON-native values
 * through and turns a UUID into a string, a collection into an array, a map into an object keyed
 * by String.valueOf, and any other object into an object of its instance fields. deserialize
 * builds a type through its no-argument constructor and fills each field from the key of the same
 * name. For that it relies on convert, which handles lists, maps, numbers, booleans, UUIDs and
 * nested objects. name turns a field such as mProximityUUID into the key proximityUUID, for both
 * directions.
 */
package com.pelvera.internal.utilities;

import android.location.Location;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reflective JSON mapping: an object's fields become keys, named without the m prefix.
 */
public final class Json {

    private Json() {
    }

    public static Object serialize(Object value) throws SerializationException {
        try {
            // Null comes back as null; callers turn it into JSONObject.NULL in arrays or leave the
            // key out in objects.
            if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number
                    || value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
            if (value instanceof UUID) {
                return value.toString();
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    Object json = serialize(item);
                    // A null item becomes JSONObject.NULL so each position is kept, whereas null
                    // map and field values are left out by putOpt.
                    array.put(json == null ? JSONObject.NULL : json);
                }
                return array;
            }
            JSONObject object = new JSONObject();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.putOpt(String.valueOf(entry.getKey()), serialize(entry.getValue()));
                }
                return object;
            }
            for (Field field : fields(value.getClass())) {
                object.putOpt(name(field), serialize(field.get(value)));
            }
            return object;
        } catch (JSONException | IllegalAccessException e) {
            throw new SerializationException(e);
        }
    }

    public static JSONObject serializeLocation(Location location) {
        JSONObject object = new JSONObject();
        try {
            object.put("latitude", location.getLatitude());
            object.put("longitude", location.getLongitude());
            if (location.hasAccuracy()) {
                // Accuracy is only included when the fix has one; the time stays in milliseconds
                // as Location gives it.
                object.put("accuracy", (double) location.getAccuracy());
            }
            object.put("time", location.getTime());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    public static <T> T deserialize(Class<T> type, JSONObject json) throws SerializationException {
        try {
            // The type needs a no-argument constructor, private or not; without one, the
            // reflective error becomes a SerializationException.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Field field : fields(type)) {
                Object value = json.opt(name(field));
                // A missing key or a JSON null leaves the field at the value the constructor gave
                // it.
                if (value != null && value != JSONObject.NULL) {
                    field.set(result, convert(value, field.getGenericType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new SerializationException(e);
        }
    }

    private static Object convert(Object value, Type type) throws SerializationException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A parameterized Map is read using its value type argument, and any other parameterized
        // type as a list of its first type argument; for example, List<RegionInfo> reads each
        // array element as a RegionInfo.
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (raw == Map.class) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new HashMap<>();
                // Keys are kept as strings, whatever key type the map declares.
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, convert(object.opt(key), args[1]));
                }
                return map;
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), args[0]));
            }
            return list;
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            return value.toString();
        }
        if (c == int.class || c == Integer.class) {
            return number(value).intValue();
        }
        if (c == long.class || c == Long.class) {
            return number(value).longValue();
        }
        if (c == double.class || c == Double.class) {
            return number(value).doubleValue();
        }
        if (c == float.class || c == Float.class) {
            return number(value).floatValue();
        }
        if (c == boolean.class || c == Boolean.class) {
            // A non-Boolean value goes through Boolean.valueOf, so the string TRUE gives true and
            // anything other than a case-insensitive true gives false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (c == UUID.class) {
            return UUID.fromString(value.toString());
        }
        // Any class not listed above is read as a nested object, so the JSON value there must be
        // an object.
        return deserialize(c, (JSONObject) value);
    }

    private static Number number(Object value) {
        // A number given as a string is parsed as a double first: "42" read into an int field
        // gives 42.0 and then 42, and "4.7" gives 4.
        return value instanceof Number ? (Number) value : Double.valueOf(value.toString());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        // Superclass fields are included, after the subclass's own fields.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and synthetic fields are skipped and never become keys.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    private static String name(Field field) {
        String name = field.getName();
        // Only an m followed by an uppercase letter is stripped: mName gives name, while mode and
        // m stay as they are.
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            return Character.toLowerCase(name.charAt(1)) + name.substring(2);
        }
        return name;
    }
}
