/*
 * Shows the activity_news_portal layout and does nothing more.
 */
package com.brarara.wcs.ui.ad;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brarara.wcs.R;

public class NewsPortalActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news_portal);
  }
}
