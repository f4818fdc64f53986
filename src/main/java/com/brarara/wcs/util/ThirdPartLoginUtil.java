/*
 * Offers a static removeAccountInfo(Context) whose body is empty, so a call has no effect.
 */
package com.brarara.wcs.util;

import android.content.Context;

public class ThirdPartLoginUtil {

    private static final String TAG = "ThirdPartLoginUtil";

    public static void removeAccountInfo(Context context){
    }

}
