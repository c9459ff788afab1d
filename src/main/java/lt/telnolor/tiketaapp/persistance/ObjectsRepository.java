/*
 * Stores serializable objects in app-private files, one file per key, with an in-memory LRU cache
 * in front. File names carry a per-user prefix, so each user's objects are kept apart. The shared
 * instance must be created through initObjectsRepository before getInstance is called, or
 * getInstance throws. save writes the file and then caches the object; get serves from the cache
 * and falls back to load on a miss.
 */
package lt.telnolor.tiketaapp.persistance;

import android.content.Context;

import androidx.collection.LruCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectsRepository {

	private static final String TAG = ObjectsRepository.class.getSimpleName();
	
	private Context mContext;
	private static ObjectsRepository sInstance;
	private String mUserRepositoryPrefix;
	private LruCache<String, Object> mMemoryCache;
	
	private static final String sNoUserId = "___";
	
	private static final String sRepositoryPrefix = "REPO_PREFIX_";
	
	public static ObjectsRepository getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("ObjectsRepository must be initialized before");
		}
		return sInstance;
	}
	
	public static void initObjectsRepository(Context ctx, String currentUserId) {
		sInstance = new ObjectsRepository(ctx, currentUserId);
	}
	
	public ObjectsRepository(Context ctx, String userId) {
		this.mContext = ctx;
		// A null user id maps to a fixed placeholder; for example user 42 and key "cart" give the
		// file REPO_PREFIX_42_cart.
		this.mUserRepositoryPrefix = sRepositoryPrefix + (userId == null ? sNoUserId : userId);
		
		// LruCache counts each entry as 1 unless sizeOf is overridden, so this caps the cache at
		// 4194304 objects, not bytes.
		final int memCacheSize = 4 * 1024 * 1024;
		this.mMemoryCache = new LruCache<String, Object>(memCacheSize);
	}
	
	/**
	 * Persist and save an object
	 */
	public void save(String key, Object object) {
		// The write and the cache update run under the cache lock, the same lock get holds, so
		// they cannot interleave with a lookup.
		synchronized(mMemoryCache) {
			try {
				String fileName = getFileName(key);
				FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(object);
					os.close();
				} finally {
					fos.close();
				}
				
				// also store in memory cache
				mMemoryCache.put(key, object);
				
			} catch (FileNotFoundException e) {
				// On a failed write the stack trace is printed and the cache is left unchanged.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Load and return an object
	 */
	public Object get(String key) {
		synchronized (mMemoryCache) {
			Object obj = mMemoryCache.get(key);
			if (obj == null) {
				return load(key);
			}
			return obj;
		}
	}
	
	/**
	 * Reads the file directly and caches what it reads, without taking the cache lock itself; a
	 * missing file or failed read leaves the result null.
	 */
	public Object load(String key) {
		Object obj = null;
		String fileName = getFileName(key);
		
		try {
			FileInputStream fis = mContext.openFileInput(fileName);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				obj = is.readObject();
				is.close();
			} finally {
				fis.close();
			}
			
			// store in memory cache
			mMemoryCache.put(key, obj);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	
	
	private String getFileName(String key) {
		return mUserRepositoryPrefix + "_" + key;
	}
	
}
