/*
 * Maps image URLs to local file paths through CacheDBManager, serving as the InterfaceCache for
 * HttpNormalImage. One instance is built on the application Context. add looks up an existing
 * mapping with get before inserting, and trims the table once it holds 100 entries.
 */
package com.ralbera.cardboo.http;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CacheDBManager;
import com.ralbera.cardboo.database.model.CacheModel;
import com.ralbera.middleware.http.InterfaceCache;

/*
 *url===>localPath cache implementation 
*/
public class CacheImpl implements InterfaceCache{
	private static CacheImpl mInstance = null;
	
	private CacheDBManager mCache = null;
	
	private CacheImpl(Context ctx){
		mCache = CacheDBManager.getInstance(ctx);
	}
	
	/**
	 * The first non-null Context creates the instance and later Contexts are ignored. A null
	 * Context before that returns null.
	 */
	public static CacheImpl getInstance(Context ctx){
		if((mInstance == null)&&(ctx != null)){
			mInstance = new CacheImpl(ctx.getApplicationContext());
		}
		return mInstance;
	}
	// add a cache
	public boolean add(String url, String localPath) {
		boolean bRet = false;
		
		if(url != null && localPath != null && mCache != null){
			// An existing non-blank path wins: add returns true and keeps the old path even when
			// localPath differs.
			String retLocalUrl = get(url);
			if(retLocalUrl != null && retLocalUrl.trim().length() >0){
				bRet = true;
			}else{
				int total = mCache.getCacheCount();
				// At 100 or more rows, deleteTopCache removes an entry before the insert, so the
				// table stays around 100. Which entry goes is up to CacheDBManager.
				if(total >= 100){
					mCache.deleteTopCache();
				}
				
				CacheModel cache = new CacheModel();
				if(cache != null){
					cache.mUrl = url;
					cache.mPath = localPath;
					bRet = mCache.addCache(cache);
				}
			}
		}
		
		return bRet;
	}
	
	// get local path by url key
	public String get(String url) {
		String retLocalPath = null;
		
		if(url != null && mCache != null){
			CacheModel cache = mCache.getCache(url);
			if(cache != null){
				retLocalPath = cache.mPath;
			}
		}
		
		return retLocalPath;
	}

	// delete a cache
	public void del(String url) {
		if(url != null && mCache != null){
			mCache.deleteCache(url);
		}
	}
}
