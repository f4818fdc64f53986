/*
 * Runs a four-page first-run guide inside a MyScrollLayout, with a row of dot ImageViews in
 * bottomLayout marking the current page. onCreateHandledException sets the layout, writes
 * isFirstIn as false, then initViews builds the pages with loadView and links each dot to a page
 * by index. When the scroll layout reports a page change through OnViewChange, the dot, the skip
 * link's visibility and the page's image animations are updated. setAnimation hides images on
 * neighbouring pages and starts staggered two-stage animations on the current one. The skip link
 * and the last page's login button both end in goToNextPage, which opens a city screen chosen by
 * edition and finishes this activity.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.city.CityActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.ui.widget.MyScrollLayout;
import com.brarara.wcs.util.MsGuideView;
import com.brarara.wcs.webinterface.OnViewChangeListener;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class WelcomeGuideFristActivity extends BaseWebViewActivity implements OnViewChangeListener, View.OnClickListener{
    /**
     * Holds the guide pages; a child's index is its page number (0 to 3), and it matches the index
     * of its dot in imgs.
     */
    private MyScrollLayout scrollLayout;
    private LinearLayout bottomLayout;
    /**
     * Page count read from scrollLayout after the pages are added, so it is 4; setcurrentPoint
     * uses it as the upper bound.
     */
    private int count;
    /**
     * Dot indicators; imgs[i] is the i-th child of bottomLayout, so that layout needs at least
     * count ImageView children.
     */
    private ImageView[] imgs;
    private int currentItem;
    /**
     * Selectors for loadAnimation: a TYPE_START animation starts a TYPE_END one on the same view
     * when it ends.
     */
    private final int TYPE_START = 1;
    private final int TYPE_END = 3;

    /**
     * Assigned when ButterKnife.bind runs WelcomeGuideFristActivity_ViewBinding against the decor
     * view.
     */
    @BindView(R.id.tvSkipGuide)
    TextView tvSkipGuide;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.guide_activity, null);

        // The content view must be set before ButterKnife.bind and findViewById, since both look
        // up views in it.
        setContentView(R.layout.guide_activity);
        ButterKnife.bind(this);

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        // The China edition uses a fixed background; other editions take the drawable id returned
        // by MsGuideView.showView(1).
        if (SystemService.getInstance().isChinaEdition()) {
            mRelativeLayout.setBackgroundResource(R.drawable.guide01);
        } else {
            mRelativeLayout.setBackgroundResource(MsGuideView.showView(1));
        }

        //SharedPrefs记录首次登陆
        SharedPrefsUtils.setBooleanPreference(this, "isFirstIn", false);
        // Runs after the content view is set, because it looks up scrollLayout and bottomLayout.
        initViews();
    }

    private void initViews() {

        scrollLayout = (MyScrollLayout) findViewById(R.id.scrollLayout);
        //Create four pages in scrollLayout
        initScrollLayoutDatas();


        tvSkipGuide.setOnClickListener(this);


        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // Read only after initScrollLayoutDatas has added the pages, so the dots array gets one
        // slot per page.
        count = scrollLayout.getChildCount();
        imgs = new ImageView[count];
        for (int i = 0; i < count; i++) {
            imgs[i] = (ImageView) bottomLayout.getChildAt(i);
            // The tag stores the dot's page index.
            imgs[i].setTag(Integer.valueOf(i));
        }
        currentItem = 0;
        // Page 0 is shown first, so its dot starts focused.
        imgs[currentItem].setBackgroundResource(R.drawable.dots_foucs);
        //set ScrollLayout onViewChangeListener，this activity implements OnViewChangeListner interface
        scrollLayout.SetOnViewChangeListener(this);
    }


    /**
     * Create four pages in scrollLayout
     */
    private void initScrollLayoutDatas() {

        // The order of addView fixes each page's index: loadView(n) ends up at index n-1, which is
        // the number setAnimation switches on.
        scrollLayout.addView(loadView(1));
        scrollLayout.addView(loadView(2));
        scrollLayout.addView(loadView(3));
        scrollLayout.addView(loadView(4));

    }


    /**
     * Change the point displayed at the bottom
     */
    private void setcurrentPoint(int position) {
        // Ignores positions outside 0..count-1; with four pages, -1 or 4 leave the dots unchanged.
        if (position < 0 || position > count - 1) {
            return;
        }
        int size = imgs.length;
        // Resets every dot before focusing one, so only the current page's dot shows as focused.
        for (int i = 0; i < size; i++) {
            imgs[i].setBackgroundResource(R.drawable.dots_normal);
        }

        imgs[position].setBackgroundResource(R.drawable.dots_foucs);

        currentItem = position;
    }

    /**
     * Called by scrollLayout with the index of the newly shown page; it updates the dot first,
     * then the animations.
     */
    @Override
    public void OnViewChange(int view) {
        setcurrentPoint(view);
        setAnimation(view);

        //skip guide on last page
        if (view == count-1) {
            // With four pages, only index 3 hides the skip link, because that page has its own
            // login button that leaves the guide.
            tvSkipGuide.setVisibility(View.GONE);
        }else {
            tvSkipGuide.setVisibility(View.VISIBLE);
        }
    }


    /**
     * For the page at position, hides and clears the animated image pair on each neighbouring page
     * so that pair starts hidden and plays again when the user scrolls there. It then loads the
     * current page's pair with edition-specific drawables and animates it. Example: moving to page
     * 2 resets page 3's part3 images and page 1's part1 images, then animates page 2's part2
     * images. Page 0 has no pair of its own; it only resets page 1.
     */
    private void setAnimation(int position) {
        final View current = scrollLayout.getChildAt(position);
        switch (position) {
            case 0:
                // Page 1 is reset so its images animate again when the user scrolls forward to it.
                View second = scrollLayout.getChildAt(position + 1);

                //Top Left ImageView
                second.findViewById(R.id.iv_part1_1).clearAnimation();
                //Top right ImageView
                second.findViewById(R.id.iv_part1_2).clearAnimation();
                second.findViewById(R.id.iv_part1_1).setVisibility(View.GONE);
                second.findViewById(R.id.iv_part1_2).setVisibility(View.GONE);

                break;
            case 1:
                View third = scrollLayout.getChildAt(position + 1);
                third.findViewById(R.id.iv_part2_1).clearAnimation();
                third.findViewById(R.id.iv_part2_2).clearAnimation();
                third.findViewById(R.id.iv_part2_1).setVisibility(View.GONE);
                third.findViewById(R.id.iv_part2_2).setVisibility(View.GONE);

                //取得第二页控件
                ImageView iv1 = (ImageView) current.findViewById(R.id.iv_part1_1);
                ImageView iv2 = (ImageView) current.findViewById(R.id.iv_part1_2);
                // Only the drawables differ by edition; both branches start the same animation.
                if(SystemService.getInstance().isChinaEdition()){
                    iv1.setImageResource(R.drawable.guide_part_question);
                    iv2.setImageResource(R.drawable.guide_part_video);
                    startAnimation(iv1, iv2);
                }else {
                    iv1.setImageResource(R.drawable.guide_part_question_en);
                    iv2.setImageResource(R.drawable.guide_part_video_en);
                    startAnimation(iv1, iv2);
                }


                break;
            case 2:
                // Index 3 is the last page, inflated from guide_earnmoney or guide_earnmoney_en;
                // those layouts must contain iv_part3_1 and iv_part3_2 for these lookups.
                View pageFour = scrollLayout.getChildAt(position + 1);
                pageFour.findViewById(R.id.iv_part3_1).setVisibility(View.GONE);
                pageFour.findViewById(R.id.iv_part3_2).setVisibility(View.GONE);
                pageFour.findViewById(R.id.iv_part3_1).clearAnimation();
                pageFour.findViewById(R.id.iv_part3_2).clearAnimation();

                //Page One Animation
                View pageOne = scrollLayout.getChildAt(position - 1);
                pageOne.findViewById(R.id.iv_part1_1).setVisibility(View.GONE);
                pageOne.findViewById(R.id.iv_part1_2).setVisibility(View.GONE);
                //Top Left ImageView
                pageOne.findViewById(R.id.iv_part1_1).clearAnimation();
                //Top right ImageView
                pageOne.findViewById(R.id.iv_part1_2).clearAnimation();

                //取得第三页控件
                ImageView iv3 = (ImageView) current.findViewById(R.id.iv_part2_1);
                ImageView iv4 = (ImageView) current.findViewById(R.id.iv_part2_2);
                if(SystemService.getInstance().isChinaEdition()){
                    iv3.setImageResource(R.drawable.guide_part_scanner);
                    iv4.setImageResource(R.drawable.guide_part_camera);
                    startAnimation(iv3, iv4);
                }else {
                    iv3.setImageResource(R.drawable.guide_part_scanner_en);
                    iv4.setImageResource(R.drawable.guide_part_camera_en);
                    startAnimation(iv3, iv4);
                }

                break;
            case 3:
                //Page Two Animation
                View pagetwo = scrollLayout.getChildAt(position - 1);
                pagetwo.findViewById(R.id.iv_part2_1).setVisibility(View.GONE);
                pagetwo.findViewById(R.id.iv_part2_2).setVisibility(View.GONE);
                pagetwo.findViewById(R.id.iv_part2_1).clearAnimation();
                pagetwo.findViewById(R.id.iv_part2_2).clearAnimation();


                ImageView iv5 = (ImageView) current.findViewById(R.id.iv_part3_1);
                ImageView iv6 = (ImageView) current.findViewById(R.id.iv_part3_2);
                if(SystemService.getInstance().isChinaEdition()){
                    iv5.setImageResource(R.drawable.guide_part_ansers);
                    iv6.setImageResource(R.drawable.guide_part_game);
                    startAnimation(iv5, iv6);
                }else {
                    iv5.setImageResource(R.drawable.guide_part_ansers_en);
                    iv6.setImageResource(R.drawable.guide_part_game_en);
                    startAnimation(iv5, iv6);
                }



                break;
            case 4:
                View pageThree = scrollLayout.getChildAt(position - 1);
                pageThree.findViewById(R.id.iv_part3_1).setVisibility(View.GONE);
                pageThree.findViewById(R.id.iv_part3_2).setVisibility(View.GONE);
                pageThree.findViewById(R.id.iv_part3_1).clearAnimation();
                pageThree.findViewById(R.id.iv_part3_2).clearAnimation();
        }
    }

    /**
     * current.findViewById(R.id.iv_part1_1), LEFT TOP
     * current.findViewById(R.id.iv_part1_2), RIGHT TOP
     */
    private void startAnimation(View iv1, View iv2) {

        // Final locals so the anonymous Runnables can capture the views.
        final View finalIv = iv1;
        final View finalIv1 = iv2;

        iv1.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalIv.setVisibility(View.VISIBLE);
                finalIv.startAnimation(loadAnimation(finalIv, TYPE_START));
            }
        }, 280);

        iv2.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalIv1.setVisibility(View.VISIBLE);
                finalIv1.startAnimation(loadAnimation(finalIv1, TYPE_START));
            }
        }, 431);
    }

    /**
     * For positions 1 to 3, inflates guide_common, shows one of its three sub-layouts and sets the
     * matching main and bottom images. Position 4 swaps in an edition-specific layout and wires
     * its login button. Any other position returns guide_common unchanged.
     */
    private View loadView(int position) {
        View result = LayoutInflater.from(this).inflate(R.layout.guide_common, null);

        switch (position) {
            case 1:
                result.findViewById(R.id.layoutWalk).setVisibility(View.VISIBLE);
                result.findViewById(R.id.layoutWaitBus).setVisibility(View.GONE);
                result.findViewById(R.id.layoutWork).setVisibility(View.GONE);

                result.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_walk);


                if(SystemService.getInstance().isChinaEdition()){
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_walk);
                }else {
                    // Outside the China edition, the bottom image comes from MsGuideView.showView,
                    // with one argument per page (2 to 5).
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(2));
                }

                break;
            case 2:
                result.findViewById(R.id.layoutWalk).setVisibility(View.GONE);
                result.findViewById(R.id.layoutWaitBus).setVisibility(View.VISIBLE);
                result.findViewById(R.id.layoutWork).setVisibility(View.GONE);

                result.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_waitbus);

                if(SystemService.getInstance().isChinaEdition()){
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_waitbus);
                }else {
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(3));
                }

                break;
            case 3:
                result.findViewById(R.id.layoutWalk).setVisibility(View.GONE);
                result.findViewById(R.id.layoutWaitBus).setVisibility(View.GONE);
                result.findViewById(R.id.layoutWork).setVisibility(View.VISIBLE);

                result.findViewById(R.id.partMain).setBackgroundResource(R.drawable.guide_main_work);

                if(SystemService.getInstance().isChinaEdition()){
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(R.drawable.guide_bottom_work);
                }else {
                    result.findViewById(R.id.iv_guide_bottom).setBackgroundResource(MsGuideView.showView(4));
                }

                break;
            case 4:

                if (SystemService.getInstance().isChinaEdition()) {
                    // Replaces the guide_common view inflated above; this page uses its own
                    // layout.
                    result = LayoutInflater.from(this).inflate(R.layout.guide_earnmoney, null);

                } else {
                    result = LayoutInflater.from(this).inflate(R.layout.guide_earnmoney_en, null);

                    // Only the English layout has its bottom image set here.
                    result.findViewById(R.id.iv_guide_bottom_en).setBackgroundResource(MsGuideView.showView(5));
                }



                // Both last-page layouts must contain btn_login, or this lookup returns null.
                result.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goToNextPage();

                    }
                });


                break;
            default:
                break;
        }


        return result;
    }

    /**
     * 加载动画
     */
    private Animation loadAnimation(final View iv, int position) {
        Animation result = null;
        switch (position) {


            case TYPE_START:
                result = AnimationUtils.loadAnimation(this, R.anim.guide_start);
                // setDuration overrides whatever duration the animation resource defines.
                result.setDuration(250);
                result.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The chain goes only one level, because the TYPE_END animation has no
                        // listener.
                        iv.startAnimation(loadAnimation(iv, TYPE_END));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case TYPE_END:
                result = AnimationUtils.loadAnimation(this, R.anim.guide_end);
                result.setDuration(220);
                break;
        }

        return result;

    }


    /**
     * Only tvSkipGuide is registered with this listener, so any click here skips the guide.
     */
    @Override
    public void onClick(View view){

        goToNextPage();
    }



    /**
     * Shared exit for the skip link and the login button: records the flag, opens
     * NationalCityActivity or CityActivity by edition, then finishes this activity.
     */
    private void goToNextPage(){

        //SharedPrefs记录首次登陆
        SharedPrefsUtils.setBooleanPreference(this, "isFirstIn", false);

        //国际版跳转到
        if (!SystemService.getInstance().isChinaEdition()) {
            startActivity(new Intent(this, NationalCityActivity.class));

        } else {
            startActivity(new Intent(this, CityActivity.class));
        }
        finish();
        // Called right after startActivity and finish so the slide transition applies to this
        // switch.
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }


}
