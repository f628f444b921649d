/*
 * Holds decoded bitmaps in one shared LinkedHashMap kept in access order. A running byte total is
 * updated on every add, remove and clear, and trim uses it to drop the least recently used entries
 * once the total passes the limit. getInstance creates the single instance lazily, and all map
 * access goes through methods synchronized on it. The decoding overload does its file decode
 * outside the lock and then stores the result through addCacheBitmap.
 */
package com.hs.ttmail.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide in-memory cache of decoded images, keyed by resource id, icon id or local path.
 * Entries are kept in access order and the least recently used ones are dropped once the cached
 * pixels pass a quarter of the VM's memory limit. Safe to use from command threads.
 */
public class BitmapCache {

	private static BitmapCache instance;

	/**
	 * The third constructor argument true makes get() move an entry to the end, so iteration
	 * starts at the least recently used entry.
	 */
	private final LinkedHashMap<String, Entry> cache = new LinkedHashMap<String, Entry>(16, 0.75f, true);
	private final long maxBytes;
	private long usedBytes;

	private BitmapCache() {
		// For example, a 64 MiB heap limit allows 16 MiB of cached pixels.
		maxBytes = Runtime.getRuntime().maxMemory() / 4;
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * The cached bitmap for key, or null when none is cached (or it has been recycled).
	 */
	public synchronized Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		Entry entry = cache.get(key);
		if (entry == null) {
			return null;
		}
		// A bitmap recycled by a caller is dropped here, and remove() takes its recorded size off
		// usedBytes.
		if (entry.bitmap.isRecycled()) {
			remove(key);
			return null;
		}
		return entry.bitmap;
	}

	/**
	 * Decodes filePath, caches the result under key and returns it; null when the file cannot be
	 * decoded (nothing is cached then).
	 */
	public Bitmap getBitmap(String key, String filePath) {
		Bitmap bmp = null;
		if (filePath != null && new File(filePath).isFile()) {
			try {
				bmp = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError e) {
				// Clearing the cache releases the cache's references after a failed decode; bmp
				// stays null, so the addCacheBitmap call below only drops the entry for key.
				clearCache();
			}
		}
		addCacheBitmap(bmp, key);
		return bmp;
	}

	/**
	 * Caches bmp under key, replacing any earlier entry. A null bitmap (a failed decode) only
	 * drops the earlier entry, so getBitmap(key) returns null afterwards.
	 */
	public synchronized void addCacheBitmap(Bitmap bmp, String key) {
		if (key == null) {
			return;
		}
		// Removing the old entry first keeps usedBytes from counting a replaced bitmap twice.
		remove(key);
		if (bmp == null) {
			return;
		}
		Entry entry = new Entry(bmp);
		cache.put(key, entry);
		usedBytes += entry.bytes;
		trim();
	}

	public synchronized void clearCache() {
		cache.clear();
		usedBytes = 0;
	}

	private void remove(String key) {
		Entry old = cache.remove(key);
		if (old != null) {
			usedBytes -= old.bytes;
		}
	}

	private void trim() {
		// The newest entry (last in access order) is always kept, even when it alone is too big.
		Iterator<Map.Entry<String, Entry>> it = cache.entrySet().iterator();
		// Eviction runs from the oldest entry: with maxBytes 16 MiB, usedBytes 18 MiB and a 3 MiB
		// oldest entry, one removal brings the total to 15 MiB and the loop stops.
		while (usedBytes > maxBytes && cache.size() > 1 && it.hasNext()) {
			usedBytes -= it.next().getValue().bytes;
			it.remove();
		}
	}

	/**
	 * The size is taken once, when the bitmap is still alive; a bitmap recycled later by its user
	 * can no longer be measured.
	 */
	private static class Entry {
		final Bitmap bitmap;
		final long bytes;

		Entry(Bitmap bitmap) {
			this.bitmap = bitmap;
			// Row bytes times height, so a 100 x 100 ARGB_8888 bitmap with 400-byte rows counts as
			// 40000 bytes.
			this.bytes = (long) bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
}
