/*
 * Downloads an image URL to a file on external storage and returns that file's path, reusing a
 * file already on disk. getFromNet and getCacheInterface are the hooks it supplies to
 * BaseHttpImage, with CacheImpl as the cache. getFromNet derives the path with genSavePath and
 * skips the network when a file already exists there. Otherwise it GETs the URL and streams a 2xx
 * body through saveImage, which deletes any partial file. Every failure, exceptions included,
 * yields null.
 */
package com.ralbera.cardboo.http;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.util.ExternalStorageUtil;
import com.ralbera.middleware.http.BaseHttpImage;
import com.ralbera.middleware.http.InterfaceCache;
import com.ralbera.middleware.http.KhhHttpClient;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/*
 * Downloads images over http and saves them to external storage,
 * so an image already saved locally is not downloaded again.
*/
public class HttpNormalImage extends BaseHttpImage{
	//private instance to avoid to create multi instance for this class
	private static HttpNormalImage mInstance = null;
	
	//http api to download pictures 
	private KhhHttpClient mHttpClient=null;
	
	//context
	Context mContext = null;
	
	//the buffer len of downloading maximum
	private final int KHH_DOWNLOAD_FILE_BUF_MAX_LEN = 2*1024;
	
	//instance of this class
	public static HttpNormalImage getInstance(Context context){
		// The first non-null Context makes the single instance. A null Context before that returns
		// null.
		if((mInstance == null)&&(context != null)){
			mInstance = new HttpNormalImage(context);
		}
		return mInstance;
	}
	
	private HttpNormalImage(Context context){
		super(context);
		mContext = context;
		mHttpClient = new KhhHttpClient(context.getApplicationContext());
	}
	
	@Override
	protected InterfaceCache getCacheInterface() {
		//url-to-local-path cache
		return CacheImpl.getInstance(mContext);
	}

	@Override
	protected <T> String getFromNet(String url, T param) {
		String resultSavePath = null;
		
		try {
			//generate the file save path?
			String strSavePath = genSavePath(url);
			if(strSavePath == null){
				resultSavePath = null;
			}else{
				//check whether the file had existed?
				if(isExistInLocal(strSavePath)){
					resultSavePath = strSavePath;
				}else{
					//download
					HttpResponse response = mHttpClient.get(url, null);
					
					if(response == null){
						resultSavePath = null;
					}else if(response.getStatusLine().getStatusCode() / 100 != 2){
						//a non-2xx answer is no image
						EntityUtils.consumeQuietly(response.getEntity());
						resultSavePath = null;
					}else{					
						HttpEntity entity = response.getEntity();
						if(entity == null){
							resultSavePath = null;
						}else{
							// getContentLength is negative when the server sends no length, and
							// saveImage then accepts any non-empty body.
							long length = entity.getContentLength();
							InputStream is = entity.getContent();
							
							if(is == null){
								resultSavePath = null;
							}else{
								//save the stream to local
								String savePath = saveImage(is, length, url);							
								// Closed here whatever saveImage returned, because saveImage
								// catches its own exceptions and returns null on failure.
								is.close();
								resultSavePath = savePath;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as an I/O error from getContent, ends in a null result.
			Log.e("Cardboo Project", "HttpNormalImage.java,getFromNet(),exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
			resultSavePath = null;
		}
		
		return resultSavePath;
	}
	
	/*
	 *check whether the savePath exist in local 
	*/
	private boolean isExistInLocal(String strSavePath){
		boolean bRet = false;
		
		// Null or blank paths count as missing.
		if(strSavePath != null && strSavePath.trim().length() >0){
			bRet = FileUtil.isFileExist(strSavePath);
		}
		
		return bRet;
	}
	/*
	 *save the image to local
	 * InputStream is---the stream data
	 * long length---the length of data
	 * String url---for create the local file
	*/
	private String saveImage(InputStream is, long length, String url){
		String tmpSavePath = null;
		String retSavePath = null;
		
		if(is == null){
			retSavePath = null;
		}else{
			// The path is recomputed from url, so genSavePath must give the same path here as in
			// getFromNet, or the existence check there will never find this file.
			tmpSavePath = genSavePath(url);
			if(url == null){
				retSavePath = null;
			}else{
				File tmpFile = new File(tmpSavePath);
				if(tmpFile == null){
					retSavePath = null;
				}else{
					if(tmpFile.exists()){
						tmpFile.delete();//delete the old file 
					}
					
					try {
						FileOutputStream fos = new FileOutputStream(tmpFile);
						if(fos == null){
							tmpFile.delete();//delete the created file if fail
							return null;
						}else{
							int count = 0;
							byte[] buf = new byte[KHH_DOWNLOAD_FILE_BUF_MAX_LEN];
							if(buf == null){
								fos.close();
								tmpFile.delete();//delete the created file if fail
								return null;
							}else{
								int numread;
								// Reads in 2048-byte chunks until read returns -1 or 0. For a
								// 5000-byte body, the reads are 2048, 2048 and 904 bytes, so count
								// ends at 5000.
								while(true){
										numread = is.read(buf);
										if(numread <= 0){//end of stream
											break;
										}
										count += numread;
										fos.write(buf, 0, numread);
								}//end of while
								fos.flush();
								fos.close();
								//the download succeeded if the expected length was received, or any data when the length is unknown
								if((length > 0 && count >= length)||(length <= 0 && count >0))
								{
									// Example: a length of 5000 with only 4096 bytes received
									// fails the first test, so the file is deleted and null
									// returned. A length of -1 with 10 bytes received passes the
									// second test.
									retSavePath = tmpSavePath;
								}else{
									retSavePath = null;
								}
								
								if(retSavePath == null){
									Log.e("Cardboo Project", "saveImage(),fail!!!");
									tmpFile.delete();//delete the created file if fail
								}
							}
						}
					} catch (Exception e) {
						Log.e("Cardboo Project", "HttpNormalImage.java,saveImage(),exception occur:" + e.getLocalizedMessage());
						e.printStackTrace();
						Log.e("Cardboo Project", "saveImage(),fail!!!");
						// A failed write also deletes the partial file, so only finished downloads
						// stay on disk for isExistInLocal to find.
						tmpFile.delete();//delete the created file if fail
					}
				}
			}
		}
		
		return retSavePath;
	}
	
	/**
	 * Delegates to ExternalStorageUtil. Returns null when the util or its path is missing, which
	 * makes getFromNet return null without downloading.
	 */
	private String genSavePath(String url){
		String filePath = null;
		
		ExternalStorageUtil util = ExternalStorageUtil.getInstance();
		if(util == null){
			filePath = null;
		}else{
			filePath = util.genSavePath(url);
			if(filePath == null){
				filePath = null;
			}
		}
		
		return filePath;
	}
}
