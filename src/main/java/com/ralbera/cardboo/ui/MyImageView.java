/*
 * An image view that loads its picture from a local file path or from a URL. A remote URL is
 * downloaded through the shared image downloader, whose callback is posted to the UI thread. A
 * two-second timer also watches the cache, re-requests the image once and then gives up. Every
 * path ends in referesh, which loads a bitmap sized by the layout params from the image cache and
 * ignores results for a URL that is no longer current.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbera.cardboo.http.CacheImpl;
import com.ralbera.cardboo.http.HttpNormalImage;
import com.ralbera.middleware.cache.ImageCache;
import com.ralbera.middleware.http.InterfaceCache;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MyImageView extends ImageView {
	//重置定时时间
	private final int KHH_REFRESH_IMAGE_TIME=2000;
	
	private Handler mHandler = new Handler();  // UI线程处理器
	private String mUrl = null;                // 下载连接
	/**
	 * Set once a bitmap has been shown and never set back to false in this class, so the timer is
	 * not started again for this view.
	 */
	private boolean isRefrshed = false;    // 图片已改变的标志
	private boolean isHide = false;
	private boolean isNotRefreshAtShowing = false;
	 
	private Timer mRefreshTimer = null;
	private TimerTask mRefreshTimerTask = null;
	private boolean mIsNeedStartTimer = true;
	private int mCount = 0;  // 计数
	private View mProgressBar = null; // 底部进行条
	private Context mContext = null;
	private boolean mIsShowNetTips = true;
	
	public MyImageView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	public void setImageURI(Uri uri) {
		// A null URI clears the current URL, so later download or timer results are dropped by
		// referesh.
		if (uri == null) {
			mUrl = null;
			invalidate();
			return; 
		}
		
		mUrl = uri.toString();
		if (isLocalPath()) {
			referesh(mUrl, mUrl);
		} else {
			downloadImage(uri.toString());
			if (mIsNeedStartTimer) {                 
		 		initRefreshTimer(); // 开始定时器
		 	}
		}	 	
	}
	
	/**
	 * The URL string is tested as a literal file path, so only a plain path to an existing file
	 * counts as local.
	 */
	private boolean isLocalPath() {
		boolean isLocal = false;
		try {
			File file = new File(mUrl);
			if (file != null && file.exists()) {
				isLocal = true;				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MyImageView", e.getLocalizedMessage());
		}
		return isLocal;
	}
	
	public void setImageURI(Uri uri, boolean isClearPreview) {
		if (isClearPreview) {
			setImageBitmap(null); // 清除上一次显示的缓存
		}
		setImageURI(uri);
	}
	
	public void setImageURI(Uri uri, View progressBar) {
		// The given progress bar is hidden once the image is shown or once the timer gives up.
		mProgressBar = progressBar;
		setImageURI(uri);
	}
	
	private void downloadImage(String url) {
		HttpNormalImage imageDownload = HttpNormalImage.getInstance(getContext());
		if (imageDownload != null) {
			imageDownload.get(url, imageDownload.new CallBack() {
				public void downloadOk(final String url, final String path) {
					mHandler.post(new Runnable() {
						public void run() {
							referesh(url, path);
						}
					});
				}
			}, null);
		}
	}

	private void referesh(String url, String imgPath){
		// The last test reduces to skipping while the view is visible and isNotRefreshAtShowing is
		// set. In that case the image is applied later, when setVisibility hides the view.
		if (imgPath == null || url == null || mUrl == null || (!(isHide || !isNotRefreshAtShowing))) {
			return;
		}
		
		// Stops a slow download for an earlier URL from replacing the image of the current one.
		if (!mUrl.equalsIgnoreCase(url)) {
			Log.e("Cardboo Project", "referesh(),url not equal");
			return;
		}
				
		ImageCache imageCache = ImageCache.getInstance();
		if(imageCache == null){
			return;
		}
				
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(lp == null){
			return;
		}
				
		// Layout params are required because their width and height size the decoded bitmap.
		Bitmap bitmap = 
			imageCache.getImageFromCache(imgPath, lp.width, lp.height);
		if(bitmap == null){
			Log.e("Cardboo Project", "referesh(),bitmap not exist");
			return;
		}
		
		setScaleType(ScaleType.FIT_XY);
		setImageBitmap(bitmap);
		isRefrshed = true;
		invalidate();
		clearTimerAndTask();
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}		
		// The hold-until-hidden request covers one image only and is cleared once that image is
		// shown.
		isNotRefreshAtShowing = false;
	}
	public boolean getRefreshedFlag(){
		return this.isRefrshed;
	}
	/*
	 * 设置是否显示网络提示
	 */
	public void setmIsShowNetTips(boolean isShow){
		mIsShowNetTips=isShow;
	}
	/*
	 * 初始化定时器
	 */
	private void initRefreshTimer() {
		// 变量值不为空时，直接返回
		if (isRefrshed || mRefreshTimer != null || mRefreshTimerTask != null) {
			return;
		}
		
		// 初始化定时器
		mRefreshTimer = new Timer();
		if (mRefreshTimer != null) {
			mRefreshTimerTask = new TimerTask() {
				public void run() {					
					if (isRefrshed) {
						clearTimerAndTask();
					} else {  // 图片未刷新
						if (mUrl == null || mUrl.trim().length() <= 0) { // 无效的URL
							clearTimerAndTask();
							return;
						}
												
						// When the cache already holds the file, the tick still counts and skips
						// the re-download; the posted referesh or the ninth tick stops the timer.
						if (checkImageIsDownLoadFinish()) {
							mCount += 1;
							if (mCount >= 9) {
								mCount = 0;
								clearTimerAndTask();
							}
							return;
						}
						// 计数到5时重新下载，到9时停止
						mCount += 1;
						if (5 == mCount) { 							
							// Ticks are two seconds apart, so the fifth comes about ten seconds
							// in. Re-entering setImageURI starts a new download, while
							// initRefreshTimer returns early because the timer still exists, and
							// the count carries on.
							setImageURI(Uri.parse(mUrl));
						} else {
							if (9 == mCount) { // 将计数归0，停止定时并隐藏进度条
								mCount = 0;	
								clearTimerAndTask();								
								// The progress bar must be changed on the UI thread, hence the
								// post. The ninth tick comes about eighteen seconds in.
								mHandler.post(new Runnable() {
									public void run() {
										if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
											mProgressBar.setVisibility(View.GONE);
										}
									}								
								});								
							}							
						}							
					}
					
				}
				
			};
			
			mRefreshTimer.scheduleAtFixedRate(mRefreshTimerTask, KHH_REFRESH_IMAGE_TIME, KHH_REFRESH_IMAGE_TIME);
		}
	}
	/*
	 * 清除定时器
	 */
	private void clearTimerAndTask() {
		if (mRefreshTimerTask != null) {
			mRefreshTimerTask.cancel();
			mRefreshTimerTask = null;
		}
		
		if (mRefreshTimer != null) {
			// cancel discards every task still scheduled on this timer. Nulling both fields lets
			// initRefreshTimer build a fresh pair next time.
			mRefreshTimer.purge();
			mRefreshTimer.cancel(); // 结束这个Timer的调度。将其所有其它已调度的任务全部取消。
			mRefreshTimer = null;
		}
	}
	
	private boolean checkImageIsDownLoadFinish() {
		boolean isDownloadFinish = false;		
		// 首先判断下载链接是否有效
		if ((mUrl != null && mUrl.trim().length() > 0) && getContext() != null) {
			InterfaceCache cache = CacheImpl.getInstance(getContext());
			if (cache != null) {
				final String path = cache.get(mUrl);
				if (path != null && FileUtil.isFileExist(path)) { 
					
					// Posted so that referesh runs on the UI thread, where it still applies its
					// own URL and visibility checks.
					mHandler.post(new Runnable() {
						public void run() {
							referesh(mUrl, path);
						}
					});
					
					isDownloadFinish = true;
				}
			}
		}
		return isDownloadFinish;
	}

	public void setNeedStartTimer(boolean needStart) {
		mIsNeedStartTimer = needStart;
	}
	/*
	 * 如果图片处于隐藏状态不刷新
	 */
	public void setNotRefreshAtShowing(boolean flag) {
		isNotRefreshAtShowing = flag;
	}

	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {			
			isHide = false;
			// 如果在隐藏期间图片已被刷新，则重新刷新
			if (isRefrshed) {
				invalidate();
			}
		} else {			
			isHide = true;
			// 当图片未刷新，并且设置了显示时不刷新，检查是否已下载完成
			if (!isRefrshed && isNotRefreshAtShowing) { 
				// Any image found is posted to referesh, which now passes because isHide is
				// already true.
				checkImageIsDownLoadFinish();
			}
		}
		
		super.setVisibility(visibility);
	}
}
