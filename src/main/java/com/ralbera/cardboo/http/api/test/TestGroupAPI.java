/*
 * Calls ModifyGroupAPI.modifyGroup and AdjustGroupAPI.addCardToGroup with fixed literal arguments,
 * each on an instance from getInstance(mContext), and asserts that each boolean result is true.
 */
package com.ralbera.cardboo.http.api.test;

import android.test.AndroidTestCase;

import com.ralbera.cardboo.http.api.group.AdjustGroupAPI;
import com.ralbera.cardboo.http.api.group.ModifyGroupAPI;

public class TestGroupAPI extends AndroidTestCase {

    /**
     * [tests of ModifyGroupAPI]
     */
    public void testupdateGroups() {
        boolean btnRet = ModifyGroupAPI.getInstance(mContext).modifyGroup(44, "如果是公司");
        assertTrue(btnRet);
    }

    public void testAdustGroup() {

        boolean btnRet = AdjustGroupAPI.getInstance(mContext).addCardToGroup(1, "1;me");
        assertTrue(btnRet);
    }

}
