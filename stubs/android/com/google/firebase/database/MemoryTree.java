// Stand-in for the Firebase SDK (not served here): the one in-memory tree of the process, its
// listeners and push keys. A node is a TreeMap of children (keys in string order, never empty) or
// a String, Long, Double or Boolean leaf. Writes copy the maps along the written path, so a
// snapshot handed out earlier keeps the value it was given. Callbacks are posted to the main
// thread in the order the listeners were added, and skipped if the listener was removed meanwhile.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A write first converts the value to its stored form, then swaps in a copied root under the lock.
 * It then compares the old and new value at each registered path and queues value or child events
 * on the main looper. A newly added listener has its current value or children queued at once in
 * the same way.
 */
final class MemoryTree {
    private static final Object LOCK = new Object();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastPushTime;
    private static long pushCount;

    private MemoryTree() {
    }

    /** One added listener; inactive once removed (or, for a single-value one, once delivered). */
    private static final class Registration {
        final String path;
        final String orderBy;
        final Object listener;
        final boolean once;
        volatile boolean active = true;

        Registration(String path, String orderBy, Object listener, boolean once) {
            this.path = path;
            this.orderBy = orderBy;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---- paths

    /** "a//b/" and "/a/b" both become "a/b"; the root is "". */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return sb.toString();
    }

    static String child(String path, String child) {
        return normalize(path + "/" + child);
    }

    /** The last segment, or null for the root. */
    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static Object get(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String segment : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    // ---- reading and writing

    static void write(String path, Object value) {
        Object stored = toStored(value);
        synchronized (LOCK) {
            Object before = root;
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, stored);
            for (Registration r : new ArrayList<>(registrations)) {
                if (!r.active || r.once) continue;
                Object oldValue = get(before, r.path);
                Object newValue = get(root, r.path);
                if (same(oldValue, newValue)) continue;
                if (r.listener instanceof ValueEventListener) {
                    postValue(r, newValue);
                } else {
                    postChildChanges(r, children(oldValue), children(newValue));
                }
            }
        }
    }

    /** Returns a copy of node with value at segments[i..]; null when nothing is left there. */
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        // Keys sort in plain string order, so child 10 comes before child 9. The Firebase SDK
        // orders keys that parse as integers first, numerically.
        TreeMap<String, Object> children = new TreeMap<>(children(node));
        Object child = put(children.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            children.remove(segments[i]);
        } else {
            children.put(segments[i], child);
        }
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Converts what the app writes to the stored form; null means "delete". */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return number.longValue();
            }
            double d = number.doubleValue();
            boolean whole = d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE;
            return whole ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys that are not Strings are turned into strings here. The Firebase SDK rejects
                // maps with such keys.
                putStored(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // The Firebase SDK accepts lists and stores them as children keyed 0, 1, 2. This stub
            // throws instead.
            throw new IllegalArgumentException("The database stand-in does not store lists or arrays: " + value);
        } else {
            // a bean: its public getX()/isX() properties
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                try {
                    putStored(map, property, m.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Could not read property " + property + " of " + value, e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) map.put(key, stored);
    }

    /** The form the app gets from getValue(): HashMaps all the way down. */
    static Object toApp(Object stored) {
        if (!(stored instanceof Map)) return stored;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children(stored).entrySet()) {
            map.put(e.getKey(), toApp(e.getValue()));
        }
        return map;
    }

    static String pushKey() {
        synchronized (LOCK) {
            lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
            pushCount++;
            // These keys are 17 characters long and end in a counter, while Firebase SDK push keys
            // are 20 characters long with random tails. Fixed-width base-36 digits still keep
            // string order equal to push order.
            return "-" + pad(Long.toString(lastPushTime, 36), 9) + pad(Long.toString(pushCount, 36), 7);
        }
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }

    // ---- listeners

    static void addValueListener(String path, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(path, null, listener, once);
            registrations.add(r);
            postValue(r, get(root, path));
        }
    }

    static void addChildListener(String path, String orderBy, ChildEventListener listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, orderBy, listener, false);
            registrations.add(r);
            postChildChanges(r, Collections.<String, Object>emptyMap(), children(get(root, path)));
        }
    }

    static void removeListener(String path, Object listener) {
        synchronized (LOCK) {
            for (Registration r : new ArrayList<>(registrations)) {
                if (r.listener == listener && r.path.equals(path)) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
        }
    }

    private static void postValue(final Registration r, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                if (r.once) removeListener(r.path, r.listener);
                ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(key(r.path), value));
            }
        });
    }

    /** Removed children first, then added and changed ones in query order (onChildMoved is never sent). */
    private static void postChildChanges(Registration r, Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) postChild(r, 'r', e.getKey(), e.getValue(), null);
        }
        String previous = null;
        for (String k : ordered(after, r.orderBy)) {
            if (!before.containsKey(k)) {
                postChild(r, 'a', k, after.get(k), previous);
            } else if (!same(before.get(k), after.get(k))) {
                postChild(r, 'c', k, after.get(k), previous);
            }
            previous = k;
        }
    }

    private static void postChild(final Registration r, final char kind, final String key, final Object value,
                                  final String previous) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                ChildEventListener l = (ChildEventListener) r.listener;
                DataSnapshot snapshot = new DataSnapshot(key, value);
                if (kind == 'a') l.onChildAdded(snapshot, previous);
                else if (kind == 'c') l.onChildChanged(snapshot, previous);
                else l.onChildRemoved(snapshot);
            }
        });
    }

    /**
     * Child keys in string order, or, for orderByChild(name), by that child's value: absent first,
     * then booleans, numbers, strings and nodes with children; ties by key.
     */
    private static List<String> ordered(final Map<String, Object> children, final String orderBy) {
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy == null) return keys;
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Object va = get(children.get(a), normalize(orderBy));
                Object vb = get(children.get(b), normalize(orderBy));
                int c = Integer.compare(rank(va), rank(vb));
                if (c == 0 && va instanceof Boolean) c = ((Boolean) va).compareTo((Boolean) vb);
                if (c == 0 && va instanceof Number) c = Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
                if (c == 0 && va instanceof String) c = ((String) va).compareTo((String) vb);
                return c != 0 ? c : a.compareTo(b);
            }
        });
        return keys;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
