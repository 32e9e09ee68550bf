// Replacement for the Firebase Realtime Database: DataSnapshot, the data read at one location.
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a value parsed from the JSON file: a JSONObject or JSONArray, a String, Number or
 * Boolean, or null where there is no data.
 */
public class DataSnapshot {
    private static final String TAG = "FirebaseDatabase";

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The last key of this location, null at the root. */
    public String getKey() {
        return key;
    }

    /** The direct children, sorted by key; none for a leaf or missing data. */
    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            Iterator<String> it = ((JSONObject) value).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        keys.sort(DataSnapshot::compareKeys);
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : keys) {
            Object childValue = childValue(value, childKey);
            if (childValue != null) {
                children.add(new DataSnapshot(childKey, childValue));
            }
        }
        return children;
    }

    /**
     * Maps the data to the given class: a JSON object to a class with a no-argument
     * constructor, by its public setters or public fields of the same names; numbers to
     * int, long, double or String.
     */
    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType);
    }

    /** The value under key in a JSONObject or (by index) a JSONArray, or null. */
    static Object childValue(Object parent, String childKey) {
        Object result = null;
        if (parent instanceof JSONObject) {
            result = ((JSONObject) parent).opt(childKey);
        } else if (parent instanceof JSONArray && childKey.matches("\\d{1,9}")) {
            result = ((JSONArray) parent).opt(Integer.parseInt(childKey));
        }
        return result == JSONObject.NULL ? null : result;
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the others as strings. */
    private static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String s) {
        if (!s.matches("0|-?[1-9]\\d{0,9}")) {
            return null;
        }
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object data, Class<T> type) {
        if (data == null) {
            return null;
        }
        if (type == String.class) {
            if (data instanceof String || data instanceof Number) {
                // Numbers come out as their text here, whereas the SDK's mapper throws when a
                // String is asked for and the stored value is not a string.
                return (T) data.toString();
            }
        } else if (type == Integer.class || type == int.class) {
            if (data instanceof Number) {
                // Values outside the int range wrap here through intValue with no check, whereas
                // the SDK throws a DatabaseException for them.
                return (T) Integer.valueOf(((Number) data).intValue());
            }
        } else if (type == Long.class || type == long.class) {
            if (data instanceof Number) {
                return (T) Long.valueOf(((Number) data).longValue());
            }
        } else if (type == Double.class || type == double.class) {
            if (data instanceof Number) {
                return (T) Double.valueOf(((Number) data).doubleValue());
            }
        } else if (type == Boolean.class || type == boolean.class) {
            if (data instanceof Boolean) {
                return (T) data;
            }
        } else if (data instanceof JSONObject) {
            return toBean((JSONObject) data, type);
        }
        throw new DatabaseException("Failed to convert value of type " + data.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T toBean(JSONObject object, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String name = it.next();
            Object data = object.opt(name);
            try {
                Method setter = findSetter(type, name);
                if (setter != null) {
                    Object converted = convert(data, setter.getParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                    continue;
                }
                Field field = type.getField(name);
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    throw new NoSuchFieldException(name);
                }
                Object converted = convert(data, field.getType());
                if (converted != null || !field.getType().isPrimitive()) {
                    field.set(bean, converted);
                }
            } catch (NoSuchFieldException e) {
                Log.w(TAG, "No setter/field for " + name + " found on class " + type.getName());
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not set " + name + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        if (name.isEmpty()) {
            return null;
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }
}
