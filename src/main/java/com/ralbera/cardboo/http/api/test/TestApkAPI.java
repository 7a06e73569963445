/*
 * Checks the update query: an ApkAPI instance must come back, and only when isNeedUpdate reports
 * true must both the message and the URI getters return non-null values.
 */
package com.ralbera.cardboo.http.api.test;

import android.test.AndroidTestCase;

import com.ralbera.cardboo.http.api.apk.ApkAPI;

/**
 * [检查更新-查询是否需要更新接口]
 */
public class TestApkAPI extends AndroidTestCase {

    /**
     * [判断是否需要更新]
     */
    public void testIsNeedUpdate() {
        ApkAPI api = ApkAPI.getInstance(mContext);
        assertNotNull(api);
        boolean isNeedUpdate = api.isNeedUpdate();
        if (isNeedUpdate) {
            // 检查返回的更新信息
            String msg = api.getMessage();
            assertNotNull(msg);
            String uri = api.getUri();
            assertNotNull(uri);
        }

    }

}
