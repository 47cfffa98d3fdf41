/*
 * Keeps one set of settings in two places, private SharedPreferences and a CacheStore in a folder
 * on external storage, and keeps the two in step. The constructor opens both, compares their "t2"
 * stamps and copies one side over the other, and stamps both when neither had a stamp. putString
 * stages each value in an editor for each side, and only commit saves them, then reopens both
 * sides; commit can also open the store late. getString reads the preferences first and falls back
 * to the store.
 */
package com.solbevia.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.device.identity.common.util.StringUtils;

import java.io.File;
import java.util.Map;

/** @hide */
public final class DualPreferenceCache
{
	private String prefsName;
	private String dirName;

	private boolean ready;

	/**
	 * Set once by the constructor from the storage state; putString opens a store editor only when
	 * externalWritable is true.
	 */
	private boolean externalReadable;
	private boolean externalWritable;

	private SharedPreferences prefs;
	private CacheStore store;

	/**
	 * Created lazily by putString and kept after commit, so later puts reuse the same editors.
	 */
	private SharedPreferences.Editor prefsEditor;
	private CacheStore.Editor storeEditor;

	private Context context;
	private DiskCache diskCache;

	/**
	 * Starts true and is never reassigned in this class, so commit never writes the "t" stamp and
	 * the constructor stamps only when both stamps were zero.
	 */
	private boolean migrated;

	public DualPreferenceCache(Context ctx, String dir, String name)
	{
		this.prefsName = "";
		this.dirName = "";
		this.ready = false;
		this.prefs = null;
		this.store = null;
		this.prefsEditor = null;
		this.storeEditor = null;
		this.context = null;
		this.diskCache = null;
		this.migrated = true;
		
		this.prefsName = name;
		this.dirName = dir;
		this.context = ctx;
		long t1 = 0L;
		if (this.context != null)
		{
			prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
			t1 = prefs.getLong("t", 0L);
		}
		// An empty state, which is returned when the query throws, counts as neither readable nor
		// writable.
		String state = getExternalState();
		if (!StringUtils.isEmpty(state))
		{
			if (state.equals(Environment.MEDIA_MOUNTED))
			{
				externalWritable = true;
				externalReadable = true;
			}
			else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				externalWritable = false;
				externalReadable = true;
			}
			else
			{
				externalWritable = false;
				externalReadable = false;
			}
		}
		else
		{
			externalWritable = false;
			externalReadable = false;
		}
		
		long t2 = 0L;
		if ((externalReadable || externalWritable) && context != null && !StringUtils.isEmpty(dir))
		{
			this.diskCache = getDiskCache(dir);
			
			if (this.diskCache != null)
			{
				try
				{
					store = this.diskCache.getStore(name);
					t2 = store.getLong("t");
					
					// The "t" values read above are replaced by each side's "t2" stamp, and these
					// stamps decide the copy direction; each copy clears the target first, so the
					// copied side replaces the other completely.
					t1 = prefs.getLong("t2", 0L);
					t2 = store.getLong("t2");
					
					if (t1 < t2 && t1 > 0)
					{
						// copy Map to Store
						copyPrefsToStore(prefs, store);
						store = this.diskCache.getStore(name);
					}
					else if (t1 > t2 && t2 > 0)
					{
						// copy Store to Map
						copyStoreToPrefs(store, prefs);
						prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
					}
					else if (t1 == 0 && t2 > 0)
					{
						// copy Store to Map
						copyStoreToPrefs(store, prefs);
						prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
					}
					else if (t2 == 0 && t1 > 0)
					{
						// copy Map to Store
						copyPrefsToStore(prefs, store);
						store = this.diskCache.getStore(name);
					}
					else if (t1 == t2)
					{
						// copy Map to Store
						copyPrefsToStore(prefs, store);
						store = this.diskCache.getStore(name);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
		if (t1 != t2 || (t1 == 0L && t2 == 0L))
		{
			long curTime = System.currentTimeMillis();
			// With migrated true, this stamps both sides only when both "t2" stamps read as zero.
			if (!migrated || (migrated && (t1 == 0 && t2 == 0)))
			{
				if (prefs != null)
				{
					SharedPreferences.Editor preEditor = prefs.edit();
					preEditor.putLong("t2", curTime);
					preEditor.commit();
				}
				try
				{
					if (store != null)
					{
						CacheStore.Editor cacheEditor = store.edit();
						cacheEditor.putLong("t2", curTime);
						cacheEditor.commit();
					}
				}
				catch (Exception ign)
				{
				}
			}
		}
	}

	/**
	 * Builds external-storage-root/dir, creating any missing folders, and also stores the new
	 * DiskCache in the diskCache field that commit reloads from; returns null only when the
	 * storage root is null.
	 */
	private DiskCache getDiskCache(String dir)
	{
		DiskCache cache = null;
		File file = null;
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard != null)
		{
			file = new File(String.format("%s%s%s", sdCard.getAbsolutePath(), File.separator, dir));
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		if (file != null)
		{
			diskCache = new DiskCache(file.getAbsolutePath());
			cache = diskCache;
		}
		return cache;
	}

	/**
	 * Clears the store before copying, so keys absent from the preferences are dropped; values
	 * other than String, Integer, Long, Float and Boolean are skipped.
	 */
	private static void copyPrefsToStore(SharedPreferences prefs, CacheStore store)
	{
		if (prefs == null || store == null)
		{
			return;
		}
		CacheStore.Editor cacheEditor = store.edit();
		if (cacheEditor == null)
		{
			return;
		}
		cacheEditor.clear();
		Map<String, ?> map = prefs.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet())
		{
			final String key = entry.getKey();
			final Object value = entry.getValue();
			if (value instanceof String)
			{
				cacheEditor.putString(key, (String) value);
			}
			else if (value instanceof Integer)
			{
				cacheEditor.putInt(key, (Integer) value);
			}
			else if (value instanceof Long)
			{
				cacheEditor.putLong(key, (Long) value);
			}
			else if (value instanceof Float)
			{
				cacheEditor.putFloat(key, (Float) value);
			}
			else if (value instanceof Boolean)
			{
				cacheEditor.putBoolean(key, (Boolean) value);
			}
		}
		cacheEditor.commit();
	}

	private static void copyStoreToPrefs(CacheStore store, SharedPreferences prefs)
	{
		if (store == null || prefs == null)
		{
			return;
		}
		SharedPreferences.Editor preEditor = prefs.edit();
		if (preEditor == null)
		{
			return;
		}
		preEditor.clear();
		Map<String, ?> map = store.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet())
		{
			final String key = entry.getKey();
			final Object value = entry.getValue();
			if (value instanceof String)
			{
				preEditor.putString(key, (String) value);
			}
			else if (value instanceof Integer)
			{
				preEditor.putInt(key, (Integer) value);
			}
			else if (value instanceof Long)
			{
				preEditor.putLong(key, (Long) value);
			}
			else if (value instanceof Float)
			{
				preEditor.putFloat(key, (Float) value);
			}
			else if (value instanceof Boolean)
			{
				preEditor.putBoolean(key, (Boolean) value);
			}
		}
		preEditor.commit();
	}

	/**
	 * Returns an empty string if the platform query throws NullPointerException.
	 */
	private static String getExternalState()
	{
		String ret = "";
		try
		{
			ret = Environment.getExternalStorageState();
		}
		catch (NullPointerException nex)
		{
		}
		return ret;
	}

	// Commits pending changes when the disk store reports it is no longer valid
	private boolean syncStore()
	{
		boolean result = false;
		if (store != null)
		{
			result = store.isValid();
			if (!result)
			{
				commit();
			}
		}
		return result;
	}

	/**
	 * A non-empty value in the preferences wins; an empty value falls through to the store, and
	 * the result is "" when neither side holds the key.
	 */
	public final String getString(String key)
	{
		syncStore();
		String ret = "";
		if (prefs != null)
		{
			ret = prefs.getString(key, "");
			if (!StringUtils.isEmpty(ret))
			{
				return ret;
			}
		}
		if (store != null)
		{
			ret = store.getString(key, "");
		}
		else
		{
			ret = "";
		}
		return ret;
	}

	public final void putString(String key, String value)
	{
		// An empty key is ignored, and "t" is ignored because it is the timestamp key.
		if (StringUtils.isEmpty(key))
		{
			return;
		}
		if (key.equals("t"))
		{
			return;
		}
		if (prefsEditor == null && prefs != null)
		{
			prefsEditor = this.prefs.edit();
		}
		if (externalWritable)
		{
			if (storeEditor == null && store != null)
			{
				storeEditor = store.edit();
			}
		}
		// Runs after the editors exist, so if the store has become invalid, the pending values are
		// committed before this one is staged.
		syncStore();
		if (prefsEditor != null)
		{
			prefsEditor.putString(key, value);
		}
		if (storeEditor != null)
		{
			storeEditor.putString(key, value);
		}
	}

	/**
	 * Returns false if either editor's commit fails; afterwards the preferences, and the store
	 * where available, are reopened so that later reads see the saved data.
	 */
	public final boolean commit()
	{
		boolean result = true;
		// Set to Prefs
		long curTime = System.currentTimeMillis();
		if (prefsEditor != null)
		{
			if (!migrated && prefs != null)
			{
				prefsEditor.putLong("t", curTime);
			}
			if (!prefsEditor.commit())
			{
				result = false;
			}
		}
		if (prefs != null && context != null)
		{
			// Reload
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		// Set to Disk Cache
		String state = getExternalState();
		if (!StringUtils.isEmpty(state))
		{
			if (state.equals(Environment.MEDIA_MOUNTED))
			{
				// The store is opened lazily if storage became mounted after construction; the
				// preferences just committed are copied into it before the new editor is created.
				if (store == null)
				{
					DiskCache cache = getDiskCache(dirName);
					if (cache != null)
					{
						store = cache.getStore(prefsName);
						copyPrefsToStore(prefs, store);
						storeEditor = store.edit();
					}
				}
				else if (storeEditor != null)
				{
					if (!storeEditor.commit())
					{
						result = false;
					}
				}
			}

			// The store is reloaded when storage is mounted, or when it is read-only and a store
			// is already open; if reopening fails, the old instance is kept.
			if (state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && store != null))
			{
				// Reload
				try
				{
					if (diskCache != null)
					{
						store = diskCache.getStore(prefsName);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
		return result;
	}
}
