/*
 * Shows the search layout with an up button in the action bar; it binds no views and sets no
 * listeners.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class SearchByProjectActivity extends BaseWebViewActivity {

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.activity_search);

    }

    /**
     * Its click handler has an empty body.
     */
    private View.OnClickListener txtSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };


}
