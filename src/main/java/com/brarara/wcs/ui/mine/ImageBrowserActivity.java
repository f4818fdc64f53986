/*
 * Shows one image full screen and closes when the user taps anywhere on it. The image comes from
 * the "headImg" extra. A full http or https URL is used as is. Any other value is combined with
 * the profile image base URL by UserInfoUtil.processUserProfile. ImageLoader then loads the result
 * into the round image view.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Annotated as private rather than needing login.
 */
@WcsActivityAnnotation(isPrivate = true)
public class ImageBrowserActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * 大图
     */
    @BindView(R.id.img)
    RoundImageView imgV;
    /**
     * 最外层容器
     */
    @BindView(R.id.layout_parent)
    FrameLayout layoutParent;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browserimg);
        ButterKnife.bind(this);
        // Defaults to an empty string when the extra is absent, which then goes down the non-URL
        // branch.
        String preImg = getStringExtra("headImg", "");
        String currentImage;
        // Only http and https values count as complete addresses; anything else, empty included,
        // is treated as a relative profile image.
        if (URLUtil.isHttpUrl(preImg) || URLUtil.isHttpsUrl(preImg)) {
            currentImage = preImg;
        } else {
            String profileImgUrl = ResourceReader.readString(ImageBrowserActivity.this, R.string.profile_image_url);
            currentImage = UserInfoUtil.processUserProfile(profileImgUrl, preImg);
        }
        ImageLoader.getInstance().displayImage(currentImage, imgV);
        // The outer container takes the click, so a tap anywhere on the screen reaches onClick.
        layoutParent.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android requires requestWindowFeature before content is set, so the title is removed
        // before the superclass's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_parent://点击关闭页面
                ActivityUtility.finish(ImageBrowserActivity.this);
                break;
            default:
                break;
        }
    }
}
