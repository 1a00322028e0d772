/*
 * Declares the generic key-value operations a memory cache offers: store, look up, remove, list
 * keys and clear.
 */
package com.norvitix.cache.memory;

import java.util.Collection;

/**
 * Common interface for memory cache
 */
public interface MemoryCacheAware<K, V> {

	public abstract boolean put(K key, V value);

	public abstract V get(K key);

	public abstract void remove(K key);

	public abstract Collection<K> keys();

	public abstract void clear();
}
