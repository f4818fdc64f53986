package com.brarara.service.cache.memory;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Base implementation of memory cache. Provides object references (
 * {@link Reference not strong}) storing.
 */
public abstract class BaseMemoryCache implements MemoryCache {

	/** Stores not strong references to objects */
	private final Map<String, Reference<String>> softMap = Collections
			.synchronizedMap(new HashMap<String, Reference<String>>());

	@Override
	public String get(String key) {
		String result = null;
		// Null means either the key is absent or its value has already been reclaimed by the
		// collector.
		Reference<String> reference = softMap.get(key);
		if (reference != null) {
			result = reference.get();
		}
		return result;
	}

	@Override
	public boolean put(String key, String value) {
		// This always reports success, but a later get may still return null once the referent is
		// collected.
		softMap.put(key, createReference(value));
		return true;
	}

	@Override
	public String remove(String key) {
		Reference<String> bmpRef = softMap.remove(key);
		return bmpRef == null ? null : bmpRef.get();
	}

	@Override
	public Collection<String> keys() {
		// Iterating a synchronizedMap view requires holding its lock. The copy lets callers
		// iterate without it.
		synchronized (softMap) {
			return new HashSet<String>(softMap.keySet());
		}
	}

	@Override
	public void clear() {
		softMap.clear();
	}

	/**
	 * Creates {@linkplain Reference not strong} reference of value
	 * 
	 * @param value
	 *            Object to create reference for
	 * @return Not strong reference of incoming object
	 */
	protected abstract Reference<String> createReference(String value);
}
