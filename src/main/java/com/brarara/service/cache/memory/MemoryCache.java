package com.brarara.service.cache.memory;

import java.util.Collection;

/**
 * Maps string keys to string values. put reports whether the value was stored.
 */
public interface MemoryCache {
	/**
	 * Returns value for incoming key
	 */
	public String get(String key);

	/**
	 * Puts value into cache by key
	 */
	public boolean put(String key, String value);

	/**
	 * Removes item by key
	 */
	public String remove(String key);

	/**
	 * Returns all keys of cache
	 */
	public Collection<String> keys();

	/**
	 * Remove all items from cache
	 */
	public void clear();
}
