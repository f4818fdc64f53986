package com.brarara.service.cache.disc.impl;

import com.brarara.service.cache.disc.DiskCache;

/**
 * Base disk cache.
 * 
 */
public abstract class BaseDiskCache implements DiskCache {
}
