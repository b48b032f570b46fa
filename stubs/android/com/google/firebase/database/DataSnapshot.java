// Stand-in for the Firebase SDK (not served here): the value of one path of the in-memory tree
// as it was when the event was made. getValue() gives HashMap, String, Long, Double or Boolean;
// getValue(Class) fills a bean through its setters or public fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds one key with the value stored under it in the in-memory tree and converts it on request.
 * getValue() turns stored TreeMaps into HashMaps, and getValue(Class) builds a bean through its
 * no-argument constructor, then its setters or public fields. Unlike the Firebase SDK, children
 * keyed 0, 1, 2 still come back as a map, never as a List.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        String normalized = MemoryTree.normalize(path);
        return new DataSnapshot(MemoryTree.key(normalized), MemoryTree.get(value, normalized));
    }

    public Object getValue() {
        return MemoryTree.toApp(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return value == null ? null : (T) convert(value, type, key);
    }

    private static Object convert(Object v, Class<?> type, String where) {
        if (type == Object.class || Map.class.isAssignableFrom(type) && v instanceof Map) {
            return MemoryTree.toApp(v);
        }
        if (type == String.class && v instanceof String) return v;
        if ((type == Boolean.class || type == boolean.class) && v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        // Conversion failures here throw IllegalArgumentException, where the Firebase SDK throws
        // DatabaseException.
        if (!(v instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            throw new IllegalArgumentException("Can't convert " + v.getClass().getSimpleName() + " value " + v
                    + " at " + where + " to " + type.getName());
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                setProperty(bean, (String) e.getKey(), e.getValue());
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor without arguments", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not build " + type.getName() + " from " + where, e);
        }
    }

    /** Through setX(..) when there is one, else a public field x; unknown names are skipped. */
    private static void setProperty(Object bean, String name, Object v) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                m.invoke(bean, convert(v, m.getParameterTypes()[0], name));
                return;
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (f.getName().equals(name)) {
                f.set(bean, convert(v, f.getType(), name));
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
