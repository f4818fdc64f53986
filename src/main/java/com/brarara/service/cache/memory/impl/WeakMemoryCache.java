package com.brarara.service.cache.memory.impl;

import com.brarara.service.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache with {@linkplain WeakReference weak references} to values. Size
 * of cache is unlimited.
 * 
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<String> createReference(String value) {
		// A weak reference lets the collector clear the value once nothing else holds it strongly.
		return new WeakReference<String>(value);
	}
}
