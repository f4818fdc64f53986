/*
 * Shows the activity_auth layout through the shared base activity and binds its views; the
 * constants and alertDialog field are not referenced in the code of this class.
 */
package com.brarara.wcs.ui.account;

import android.app.AlertDialog;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class AuthActivity extends BaseWebViewActivity {

    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    private AlertDialog alertDialog;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);
    }
}
