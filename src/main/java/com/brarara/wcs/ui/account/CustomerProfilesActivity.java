/*
 * Fetches the signed-in customer's survey list from UserService and builds one clickable row per
 * survey inside layoutContainer. Each row shows an optional icon, the survey name and a
 * right-aligned arrow. onCreateHandledException binds the views, shows the progress view and
 * starts the request. The success callback hands the "surveys" array to generateSurverys, which
 * either fills the list or shows the empty view, then hides the progress view. Tapping a row opens
 * a web view with that survey's link and name.
 */
package com.brarara.wcs.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.http.WcsSubscriber;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class CustomerProfilesActivity extends BaseWebViewActivity {
    @BindView(R.id.layout_container)
    LinearLayout layoutContainer;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because binding looks up
        // layout_container in the inflated content.
        setContentView(R.layout.activity_surveyinfo);
        ButterKnife.bind(this);
        showProgressView();
        getSurveryInfo();
    }

    private void getSurveryInfo() {
        // Work is subscribed on the IO scheduler and results are observed on the main thread, so
        // the success callback can add views directly. The progress view is hidden only inside
        // generateSurverys, which runs from that success callback.
        UserService.getInstance().getCustomerSurveyInfoV2().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {

        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                JsonArray jArr = JsonUtil.jsonElementToArray(jsonObject.get("surveys"));
                generateSurverys(jArr);
            }
        });
    }

    /**
     * Builds rows in array order, so the first survey appears at the top. With zero entries no row
     * is built and an empty list goes to setEmptyViewVisible instead. Both branches end by hiding
     * the progress view.
     */
    private void generateSurverys(JsonArray jArr) {
        int len = jArr.size();
        if(len > 0) {
            int margin = DensityUtils.dipTopx(this, 20);
            int padding = DensityUtils.dipTopx(this, 15);
            // This one LayoutParams instance is shared by every row: full width, height wrapping
            // its content.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            for(int i = 0; i < len; i++) {
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setClickable(true);
                relativeLayout.setBackgroundResource(R.drawable.selector_only_bottom_seperator);
                relativeLayout.setLayoutParams(lp);
                // Each survey object is read for icon, name and link. link and title are captured
                // by the row's click listener, so each row keeps its own values.
                String imgUrl = JsonUtil.jsonElementToString(jArr.get(i).getAsJsonObject().get("icon"));
                String title = JsonUtil.jsonElementToString(jArr.get(i).getAsJsonObject().get("name"));
                final String link = JsonUtil.jsonElementToString(jArr.get(i).getAsJsonObject().get("link"));
                // An icon view is added only for a non-empty URL. When it is added it is the row's
                // first child, and the text placement below depends on that.
                if(StringUtils.isNotEmpty(imgUrl)) {
                    RelativeLayout.LayoutParams imvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    imvParam.leftMargin = margin;
                    ImageView imageView = new ImageView(this);
                    // The id i + 1 keeps the id above zero, because RelativeLayout treats a rule
                    // anchor of 0 as no rule. The first row's icon gets id 1. Ids only need to be
                    // unique inside their own row's RelativeLayout.
                    imageView.setId(i + 1);
                    imageView.setLayoutParams(imvParam);
                    ImageLoader.getInstance().displayImage(imgUrl, imageView);
                    relativeLayout.addView(imageView);
                }
                RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // the icon is only present when the survey has one
                if (relativeLayout.getChildCount() > 0) {
                    // Anchors the text to the right of the icon. Without an icon the text sits at
                    // the left edge with only its small margin.
                    tvParam.addRule(RelativeLayout.RIGHT_OF, relativeLayout.getChildAt(0).getId());
                }
                // Integer division by ten, so a margin of 40 px gives 4 px and 45 px also gives 4
                // px.
                tvParam.leftMargin = margin / 10;
                TextView textView = new TextView(this);
                textView.setPadding(0, padding, 0, padding);
                textView.setLayoutParams(tvParam);
                textView.setText(title);
                relativeLayout.addView(textView);
                RelativeLayout.LayoutParams imvParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The arrow is pinned to the right edge and centered vertically, independent of
                // whether an icon is present.
                imvParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                imvParam1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                imvParam1.rightMargin = ResourceReader.readDimen(this, R.dimen.mine_arrow_marginright);
                ImageView imageView1 = new ImageView(this);
                imageView1.setLayoutParams(imvParam1);
                imageView1.setBackgroundResource(R.drawable.ic_arrow);
                relativeLayout.addView(imageView1);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web view receives a JsonObject with "url" taken from the survey's
                        // link and "name" from its title.
                        JsonObject jObj = new JsonObject();
                        jObj.addProperty("url", link);
                        jObj.addProperty("name", title);
                        CommonSwitch.switchToWebViewActivity(CustomerProfilesActivity.this, jObj);
                    }
                });
                layoutContainer.addView(relativeLayout);
            }
        } else {
            setEmptyViewVisible(new ArrayList<JsonObject>());
        }
        hideProgressView();
    }

}
