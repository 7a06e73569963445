/*
 * Simple input format checks: a password test against a fixed pattern, and tests for whether an
 * EditText or TextView holds any text.
 */
package com.ralbera.cardboo.util;

import android.widget.EditText;
import android.widget.TextView;

/***********************************************************
 * @Description : CardbooCheckValidUtil 
 *  Check whether valid format.
 ***********************************************************/
public class CardbooCheckValidUtil {
    
    /**
     * Allows 4 to 12 characters drawn from ASCII letters, digits, underscore and hyphen; "ab_1"
     * passes, while "abc" (too short) and "abc!de" fail.
     */
    public static final String KHH_PATTERN_PASSWORD  = "[a-zA-Z0-9\\_\\-]{4,12}";

    /***********************************************************
     * @Description : isValidPassword
     * @param : password
     * @return : true:valid false:invalid
     ***********************************************************/
    public static boolean isValidPassword(String password) {
        
        if (password == null || password.length() == 0) {
            return false;
        }

        // String.matches must match the whole string, so a valid 12-character run followed by one
        // more character still fails.
        if (password.matches(KHH_PATTERN_PASSWORD)) {
            return true;
        }
        
        return false;
    }
    
    public static boolean EditTextNotNull(EditText edit) {
        
        // A null view counts as empty, while text made only of spaces counts as filled because the
        // length is not trimmed.
        if (edit == null || edit.getText().length() == 0) {
            return false;
        }
        
        return true;
    }
    
    public static boolean TextViewNotNull(TextView edit) {
        
        if (edit == null || edit.getText().length() == 0) {
            return false;
        }
        
        return true;
    }

}
