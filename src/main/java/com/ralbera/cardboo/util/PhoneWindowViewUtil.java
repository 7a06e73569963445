/*
 * Shows floating views in a phone-level system window through the WindowManager. A view can be a
 * timed ad built from a cached bitmap, or any view the caller supplies. One shared instance keeps
 * a map of the views it has added, so removeView and getViewState act only on views added through
 * it. For the ad, initADView loads the bitmap and sets the countdown. A background thread then
 * posts a message each second to a handler, which decrements the count, updates the text and
 * removes the ad at zero. Touchable views remove themselves on click and then forward the click.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.middleware.cache.ImageCache;

import java.util.HashMap;
import java.util.Map;

/**
 * PhoneWindowViewUtil
 * 手机窗体视图工具类
 */
public class PhoneWindowViewUtil {
    
    //手机窗体视图工具类实例
    private static PhoneWindowViewUtil mInstance = null;
    
    //手机窗体类
    private WindowManager mWindowManager = null;
    
    //广告视图
    private View mADView = null;
    
    //广告视图倒计时视图
    private TextView mCountTextView = null; 

    //倒数计数
    private int mTimeCount = 0;
    
    //布局加载器
    private LayoutInflater mInflater = null;
    
    //维护View的显示状态
    private Map<View,Boolean> mViewStateMap = null; 
    
    /**
     * 手机窗体视图参数
     */
    public static class PhoneWindowViewUtilParams {
        /**
         * Read only by addViewToPhoneWindow: when true the window takes touches and a click
         * removes it.
         */
        public boolean mIsCouldTouch = false; //是否可以点击跳转
        public int mLeftMargin = 0; //左边距
        public int mTopMargin = 0; //上边距
        public int mHeight = WindowManager.LayoutParams.MATCH_PARENT; //高度
        public int mWidth = WindowManager.LayoutParams.MATCH_PARENT; //宽度
        /**
         * Countdown length in seconds, since each tick follows a 1000 ms sleep; with 0 the thread
         * loop never runs and the ad stays until removeView is called.
         */
        public int mShutDownTime = 0; //倒计时时间
        public String mImageLocalPath = null; //图片本地路径
        /**
         * Called with the clicked view after its window has been removed, and only for views added
         * by addViewToPhoneWindow with mIsCouldTouch set.
         */
        public OnClickListener mViewClickListener = null;
    }
    
    /**
     * 倒计时线程
     */
    private class MyThread implements Runnable {
        public void run() {
            // Runs off the main thread and only sleeps and posts; the decrement and all view work
            // happen in mADHandler. The loop ends once the handler has counted mTimeCount down to
            // zero.
            while (mTimeCount > 0) {
                try {
                    if (mADHandler != null) {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1; //发送消息
                        mADHandler.sendMessage(msg);
                    } else {
                        break;
                    }
                }catch (Exception e) {
                    // An interrupted sleep is only printed, and the loop goes on while the count
                    // is positive.
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 广告倒计时handler
     */
    private final Handler mADHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the instance, so
        // getInstance must first run on the main thread for these view updates to be allowed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: with mShutDownTime 3 the text shows 3, then 2, 1 and 0 about a
                    // second apart, and at 0 the ad window is taken down.
                    mTimeCount--;
                    if (mCountTextView != null) {
                        mCountTextView.setText(String.valueOf(mTimeCount));
                    }
                    if (mTimeCount == 0) {
                        if (mADView != null) {
                            removeView(mADView);
                        }
                        // Clearing both fields drops the finished ad, so later null checks here
                        // skip it.
                        mADView = null;
                        mCountTextView = null;
                    } 
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 构造函数
     * @param context Context
     */
    private PhoneWindowViewUtil(Context context) {
        // The WindowManager comes from the application context, while the inflater keeps the first
        // caller's context, which the singleton then holds for its lifetime.
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(context);
        mViewStateMap = new HashMap<View, Boolean>();
    }
    
    /**
     * 获取唯一实例
     * @param context Context
     * @return PhoneWindowViewUtil 手机窗体视图工具类实例
     */
    public static PhoneWindowViewUtil getInstance(Context context) {
        // A null context before the first creation returns null, so callers must check the result;
        // later calls ignore the context passed.
        if (mInstance == null && context != null) {
            mInstance = new PhoneWindowViewUtil(context);
        }
        return mInstance;
    }
    
    /**
     * 添加广告View
     * @param pParams 手机窗体视图参数
     */
    public void addADViewToPhoneWindow(PhoneWindowViewUtilParams pParams) {
        // A blank image path is rejected here and again in initADView, because the ad cannot show
        // without its bitmap.
        if (mViewStateMap == null || pParams == null || pParams.mImageLocalPath == null
                || pParams.mImageLocalPath.trim().length() <= 0 || mWindowManager == null || mInflater == null) {
            return;
        }
        // Inflated with no parent because the window manager, not a view group, becomes its
        // container.
        mADView = mInflater.inflate(R.layout.module_call_ad, null);
        // If the layout's views or the cached bitmap are missing, nothing is added and the
        // countdown never starts.
        if (mADView == null || !initADView(pParams)) {
            return;
        }
        LayoutParams lp = new LayoutParams();
        if (lp == null) {
            return;
        }
        // TYPE_PHONE puts the ad above applications; not focusable plus not touch modal lets key
        // input and touches outside it reach the windows below.
        lp.type = LayoutParams.TYPE_PHONE;
        lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE 
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.width = pParams.mWidth;
        lp.height = pParams.mHeight;
        lp.format = 1;
        //倒计时线程启动
        Thread thread = new Thread(new MyThread());
        // The thread starts before addView, but its first tick comes only after a one-second
        // sleep, so the view is in place well before the handler's first message.
        thread.start();
        mWindowManager.addView(mADView, lp);
        //更新View状态为添加
        mViewStateMap.put(mADView, true);
    }
    
    /**
     * 初始化广告View
     * @param pParams 手机窗体视图参数
     * @return boolean
     */
    private boolean initADView(PhoneWindowViewUtilParams pParams) {
        //合法性判断
        if (mADView == null || pParams == null || pParams.mImageLocalPath == null 
                || pParams.mImageLocalPath.trim().length() <= 0) {
            return false;
        }
        mCountTextView = (TextView) mADView.findViewById(R.id.module_call_ad_textView_count); 
        // Both views must exist in module_call_ad, otherwise initialization fails and no window is
        // added.
        MyImageView ivImage = (MyImageView) mADView.findViewById(R.id.module_call_ad_myImageView_ad);
        if (mCountTextView == null || ivImage == null) {
            return false;
        }
        //从缓存中获取图片
        Bitmap mAdBitmap = getBitmapFromCache(pParams.mImageLocalPath);
        // The ad needs its image to be available from ImageCache under this path.
        if (mAdBitmap == null) {
            return false;
        }
        ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ivImage.setImageBitmap(mAdBitmap);
        //设置倒计时
        mTimeCount = pParams.mShutDownTime;
        // The text shows the starting count before the first tick, and bringToFront keeps it drawn
        // above the image.
        mCountTextView.setText(String.valueOf(mTimeCount));
        mCountTextView.bringToFront();
        return true;
    }
    
    /**
     * 根据图片路径从缓存中获取图片
     * @param imgPath 图片路径
     * @return Bitmap 图片对象
     */
    private Bitmap getBitmapFromCache(String imgPath) {
        Bitmap imgBitmap = null;
        // Returns null when there is no cache instance or no image, which makes initADView fail.
        ImageCache imgCache = ImageCache.getInstance();
        if (imgCache != null) {
            imgBitmap = imgCache.getImageFromCache(imgPath, 0, 0);
        }
        return imgBitmap;
    }
    
    /**
     * 向手机窗体添加View
     * @param view  View
     * @param pParams 手机窗体视图参数
     */
    public void addViewToPhoneWindow(final View view, final PhoneWindowViewUtilParams pParams) {
        if (mViewStateMap == null || view == null || pParams == null || mWindowManager == null) {
            return;
        }
        LayoutParams lp = new LayoutParams();
        if (lp == null) {
            return;
        }
        lp.type = LayoutParams.TYPE_PHONE;
        // Non-touchable views let touches pass to windows below; touchable ones get outside-touch
        // events, stay touchable while the screen wakes, and, lacking FLAG_NOT_FOCUSABLE, can take
        // focus.
        if (!pParams.mIsCouldTouch) {//不可点触发事件
            lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            lp.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
        }
        lp.width = pParams.mWidth;
        lp.height = pParams.mHeight;
        lp.format = 1;
        mWindowManager.addView(view, lp);
        view.bringToFront();
        //更新View状态为添加
        mViewStateMap.put(view, true);
        //控制窗体点击事件监听
        if (pParams.mIsCouldTouch) {
            // The window is removed first, so the caller's listener always runs after the view is
            // gone from the screen.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //移除浮动窗体
                    removeView(view);
                    if (pParams.mViewClickListener != null) {
                        pParams.mViewClickListener.onClick(v);
                        return;
                    }
                }
            });
        }
    }
    
    /**
     * 移除不需要的View
     * @param view View
     */
    public void removeView(View view) {
        if (mWindowManager != null && view != null && mViewStateMap != null) {
            try {
                // Only views recorded as shown are removed, so a second call for the same view, or
                // a call for a view never added here, does nothing.
                if (getViewState(view)) {
                    mWindowManager.removeView(view);
                    mViewStateMap.remove(view);
                }
            } catch(Exception e) {
                // If WindowManager.removeView throws, the map entry is kept and the view still
                // reports as shown.
                e.printStackTrace();
                Log.e("XCardProject", "WindowManger remove view error!" + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * 获取View在手机窗体的显示状态
     * @param view View
     */
    public boolean getViewState(View view) {
        // Unknown views report false; stored values are always true, because removed views are
        // deleted from the map rather than set to false.
        if (view == null || mViewStateMap == null || !mViewStateMap.containsKey(view)) {
            return false;
        }
        return mViewStateMap.get(view) ;
    }
}
