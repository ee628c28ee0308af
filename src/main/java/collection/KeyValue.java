package collection;

import java.util.HashMap;

/**
 * In-memory cache of values by key.
 */
public class KeyValue<K, V> extends HashMap<K, V> implements CacheMap<K, V> {
}
