/*
 * Looks up objects by key in one static concurrent map that every class of the program shares.
 */
package com.telvozo.basic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's shared object store.
 */
public class BasicStorage {

    private static final Map<String, Object> objects = new ConcurrentHashMap<>();

    public static boolean contains(String key) {
        return objects.containsKey(key);
    }

    /**
     * Gives null for an absent key; a null key throws, since ConcurrentHashMap rejects nulls.
     */
    public static Object getObject(String key) {
        return objects.get(key);
    }
}
