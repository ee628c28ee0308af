package collection;

/**
 * A cache whose entries can be read and dropped.
 */
public interface CacheMap<K, V> {

    V get(Object key);

    V remove(Object key);
}
