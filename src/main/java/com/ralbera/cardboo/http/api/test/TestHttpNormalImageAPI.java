/*
 * Requests an image through HttpNormalImage.get with a CallBack built on the instance's inner
 * class. The assertions sit in downloadOk, which checks that the reported cache path is non-null
 * and names an existing file.
 */
package com.ralbera.cardboo.http.api.test;

import android.test.AndroidTestCase;

import com.ralbera.cardboo.http.HttpNormalImage;
import com.ralbera.middleware.util.FileUtil;

public class TestHttpNormalImageAPI extends AndroidTestCase {
    /**
     * HttpNormalImage.getInstance(mContext).get 方法取图片
     */
    public void testGet() {
        HttpNormalImage httpNormalImage = HttpNormalImage.getInstance(mContext);
        httpNormalImage.get("http://img2.3lian.com/img2007/19/51/001.jpg",
                httpNormalImage.new CallBack() {

                    @Override
                    public void downloadOk(String url, String cachePath) {
                        assertNotNull(cachePath);
                        assertEquals(true, FileUtil.isFileExist(cachePath));
                    }
                }, null);


    }

}
