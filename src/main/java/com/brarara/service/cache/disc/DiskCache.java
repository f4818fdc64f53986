package com.brarara.service.cache.disc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Interface for disk cache
 * 
 */
public interface DiskCache {
	/** Returns root directory of disk cache */
	public File getDirectory();

	/**
	 * Returns file of cached image
	 * 
	 * @return File of cached image or <b>null</b> if image was not cached
	 */
	public File get(String md5);

	/**
	 * Saves image bitmap to disk cache.
	 * 
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> -
	 *         if image wasn't saved in disk cache.
	 * @throws IOException
	 */
	public boolean save(String md5, Bitmap bitmap) throws IOException;

	/**
	 * Removes cached image file by its name
	 * 
	 * @return <b>true</b> - if image was removed successfully; <b>false</b> -
	 *         if image wasn't removed from disk cache.
	 */
	public boolean remove(String filename);

	/** Closes disk cache and releases any system resources associated with it */
	public void close();

	/** Clears disk cache */
	public void clear();
}
