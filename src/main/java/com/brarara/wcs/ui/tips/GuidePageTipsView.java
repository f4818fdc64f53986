/*
 * Dims the whole window with a translucent layer, cuts clear rounded holes over target views, and
 * paints guide images chosen by the current guide type. show() attaches the view to the activity's
 * decor view after a delay, unless a one-time id was already recorded as shown. It also registers
 * one-shot layout listeners that copy each target view's window position and size into fields that
 * the draw helpers read. onDraw dispatches on the guide type to those helpers, and the bar heights
 * and targets must be set before show so the helpers see real coordinates. A tap anywhere on the
 * overlay notifies the callback, fades the view out, hides it and removes it from the decor view.
 */
package com.brarara.wcs.ui.tips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.brarara.common.draw.DensityUtils;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.orhanobut.logger.Logger;

import net.sourceforge.ralsario.tips.ShowTipsViewInterface;
import net.sourceforge.ralsario.tips.StoreUtils;

/**
 * Built in code and placed directly in the activity's decor view, so it covers the whole window
 * including the bars; it has no child views of its own and all visible content comes from onDraw.
 */
public class GuidePageTipsView extends RelativeLayout {

    /**
     * Guide type ids for setCurrentGuideType; onDraw switches on them, and ids that share a
     * branch, such as 2 and 3, get the same holes and images.
     */
    public static final int GUIDE_TYPE_HOME_PAGE = 1;
    public static final int GUIDE_TYPE_HOME_PAGE_MS1 = 10;

    public static final int GUIDE_TYPE_ALL_PROJECT = 2;
    public static final int GUIDE_TYPE_TASK_FRAGMENT = 3;

    public static final int GUIDE_TYPE_TASK_DETAIL_DELETE = 4;
    public static final int GUIDE_TYPE_TASK_DETAIL_RECOMMAND = 5;
    public static final int GUIDE_TYPE_TASK_DETAIL_DELETE_RECOMMAND = 6;
    public static final int GUIDE_TYPE_AGGREGATION = 7;
    public static final int GUIDE_TYPE_TAGS = 8;

    public static final int GUIDE_TYPE_SEARCH = 9;
    public static final int GUIDE_TYPE_PROJECT_MS = 13;
    public static final int GUIDE_TYPE_TASK_DETAIL_DELETE_MS = 14;

    /**
     * These three ids skip hole cutting entirely and draw one full-screen image each through
     * drawWcsTips.
     */
    public static final int GUIDE_TYPE_MESSAGE_SETTING = 15;
    public static final int GUIDE_TYPE_MESSAGE_SETTING1 =16;
    public static final int GUIDE_TYPE_FREE = 17;
    public static final int GUIDE_TYPE_MAIN_FREE = 18;

    private static final String TAG = "HomePageTipsView";

    /**
     * Defaults to the home page layout when the caller never sets a type.
     */
    private  int currentGuideType = GUIDE_TYPE_HOME_PAGE;

    /**
     * Key under which StoreUtils records that this guide was shown; it defaults to 0 and is only
     * consulted when displayOneTime is set.
     */
    private int displayOneTimeID = 0;
    private StoreUtils showTipsStore;

    /**
     * Milliseconds show() waits before adding the view to the window.
     */
    private int delay = 0;
    /**
     * onDraw reads background_color as the overlay tint, and a value of 0 selects black.
     */
    private int circleColor, title_color, description_color, background_color;
    private boolean displayOneTime;
    private ShowTipsViewInterface callback;
    private Context context;
    /**
     * Updated by onSizeChanged; onDraw uses these only for the bitmap size when it is given no
     * canvas.
     */
    private int screenX, screenY;
    /**
     * Corner radius for the rounded holes; init sets 10, but drawRightAddButton changes it to 8
     * and the new value stays for every later draw on this instance.
     */
    private int radius;

    /**
     * Set once a target has reported a nonzero size; after that the layout listeners return early,
     * so the recorded positions stay fixed.
     */
    private boolean isCategoryViewMeasured = false;
    private boolean isTagViewMeasured = false;

    /**
     * Window coordinates and sizes of the two targets, written by the layout listeners in show()
     * and read by the draw helpers; the point fields stay null until a listener has run at least
     * once.
     */
    private Point categoryViewPoints;
    private Point tagViewPoints;
    private int categoryViewWidth;
    private int categoryViewHeight;
    private int tagViewWidth;
    private int tagViewHeight;

    private View targetCategoryView;
    private View targetTagView;

    /**
     * Pixel heights supplied by the caller, used to place the holes and images around the top bar
     * area.
     */
    private int statusBarHeight;
    private int actionBarHeight;
    /**
     * onDraw refreshes this from DensityUtils; index 0 is used as the screen width and index 1 as
     * the screen height.
     */
    private int[] screenSize = { 0, 0 };

    /**
     * Code-only constructor; the context is later cast to Activity to reach the decor view.
     */
    public GuidePageTipsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Shared setup for every constructor: the view starts hidden and transparent, and each tap on
     * it dismisses the guide.
     */
    private void init(){
        setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
        radius = 10;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Persists which one-time ids have been shown, so show() can skip a guide on later
        // launches.
        showTipsStore = new StoreUtils(getContext());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback is optional and is notified before the fade starts.
                if (getCallback() != null)
                    getCallback().gotItClicked();

                // Fades from fully opaque to fully transparent over 250 ms while the visibility is
                // switched to GONE right away.
                AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);

                fadeAnim.setDuration(250);
                startAnimation(fadeAnim);
                setVisibility(GONE);

                // Removal is posted 100 ms later, so it runs after this click handler has
                // returned; the view's context must be an Activity for the cast to work.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((ViewGroup) ((Activity)getContext()).getWindow().getDecorView()).removeView(GuidePageTipsView.this);
                    }
                }, 100);
            }
        });
    }

    /**
     * Inflation constructor; it runs the same init as the code-only one.
     */
    public GuidePageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    /**
     * Inflation constructor with a style attribute; it runs the same init as the others.
     */
    public GuidePageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Records the view's new size as the fallback bitmap size for onDraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        screenX= w;
        screenY = h;
    }

    /**
     * Paints into an off-screen ARGB_8888 bitmap so the CLEAR paint can erase pixels to full
     * transparency there. The holes then show the app beneath once that bitmap is drawn onto the
     * view's canvas.
     */
    @Override
    protected void onDraw(Canvas onCanvas) {
        super.onDraw(onCanvas);
        Bitmap bm;

        // With a canvas present, the bitmap matches the view's current size, which equals the
        // decor view it fills.
        if (onCanvas != null) {
            bm = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bm = Bitmap.createBitmap(screenX, screenY,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bm);

        Paint mPaint = new Paint();

        // A background_color of 0 is treated as unset and replaced with black.
        if (background_color != 0)
            mPaint.setColor(background_color);
        else
            mPaint.setColor(Color.parseColor("#000000"));

        // setAlpha comes after setColor, so it overrides any alpha in background_color: 200 of 255
        // makes the layer about 78% opaque.
        mPaint.setAlpha(200);
        mPaint.setAntiAlias(true);

        // Background
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        // With CLEAR mode the paint's color is ignored; every shape drawn with it erases the dim
        // layer, and this paint is what the helpers receive as mPaint.
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transparentPaint.setAntiAlias(true);

        // spacing around the highlighted areas
        final int margin = 20;

        // Read on every draw, so a rotation or size change is picked up the next time the view
        // draws.
        screenSize = DensityUtils.getScreenSize(getContext());
        // Helpers given transparentPaint cut holes with it, while drawMsTips and drawWcsTips only
        // paint images over the dim layer.
        switch (getCurrentGuideType()) {
            case GUIDE_TYPE_HOME_PAGE:
                drawTagTips(margin, canvas, transparentPaint, screenSize);
                drawSggregationTips(margin, canvas,transparentPaint,screenSize);
                drawLoginTips(margin,canvas,transparentPaint,screenSize);
                drawFreeTips(margin,canvas,transparentPaint,screenSize);
                break;
            case GUIDE_TYPE_HOME_PAGE_MS1:
                drawMsLeftBlockTips(margin,canvas,transparentPaint,screenSize);
                drawMsRightBlockTips(margin,canvas,transparentPaint,screenSize);
                drawMsMainTips(margin,canvas,transparentPaint,screenSize);
                break;
            // This type draws the dim layer alone, with no holes or images.
            case GUIDE_TYPE_MAIN_FREE:

                break;
            case GUIDE_TYPE_ALL_PROJECT:
            case GUIDE_TYPE_TASK_FRAGMENT:
                drawCategoryTips(margin, canvas, transparentPaint, screenSize);
                break;
            // Shares the helper with the branch above; drawCategoryTips switches on the type again
            // to pick the hole shape and images.
            case GUIDE_TYPE_TASK_DETAIL_DELETE:
            case GUIDE_TYPE_TASK_DETAIL_RECOMMAND:
            case GUIDE_TYPE_TASK_DETAIL_DELETE_RECOMMAND:
                drawCategoryTips(margin, canvas, transparentPaint, screenSize);
                break;
            case GUIDE_TYPE_AGGREGATION:
                drawAllSortButton(margin,canvas,transparentPaint,screenSize);
                drawRightAddButton(margin,canvas,transparentPaint,screenSize);
                break;
            case GUIDE_TYPE_TAGS:
                drawLongTouchBitmap(margin,canvas,transparentPaint,screenSize);
                drawClickTagToAddOrDeleteBitmap(margin,canvas,transparentPaint,screenSize);
                break;
            case GUIDE_TYPE_PROJECT_MS:
            case GUIDE_TYPE_TASK_DETAIL_DELETE_MS:
                drawMsTips(canvas);
                break;
            case GUIDE_TYPE_MESSAGE_SETTING:
            case GUIDE_TYPE_MESSAGE_SETTING1:
            case GUIDE_TYPE_FREE:
                drawWcsTips(canvas);
                break;
            case GUIDE_TYPE_SEARCH:
                drawScanTips(margin,canvas,transparentPaint,screenSize);
                break;
                default:
                    break;
        }

        Paint mPaint2 = new Paint();
        // Composites the finished overlay, dim layer, holes and images together, at the view's
        // origin.
        onCanvas.drawBitmap(bm, 0, 0, mPaint2);
    }


    /**
     * Centres the long-press image horizontally with its top level with the category target's top.
     * For example, a 1080 px screen and a 600 px image give x = 240. Needs categoryViewPoints to
     * have been recorded.
     */
    private void drawLongTouchBitmap(int margin,Canvas canvas, Paint mPaint,int [] screenSize){
        Bitmap longTouchBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_longtouch);
        int tagCategoryX = categoryViewPoints.x;
        int tagCategoryY = categoryViewPoints.y;
        int longTouchX = (screenSize[0]-longTouchBitmap.getWidth())/2;
        int longTouchY = tagCategoryY;
        canvas.drawBitmap(longTouchBitmap,longTouchX,longTouchY,new Paint());

    }

    /**
     * Centres the add-tag image horizontally with its top at the vertical middle of the tag
     * target. For example, a tag at y = 400 with height 100 puts the image at y = 450.
     */
    private void drawClickTagToAddOrDeleteBitmap(int margin,Canvas canvas,Paint mPaint ,int [] screenSize){
        int tagX = tagViewPoints.x;
        int tagY = tagViewPoints.y;
        Bitmap tagAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_addtag);
        int tagAddX = (screenSize[0] - tagAddBitmap.getWidth()) / 2;
        int tagAddY = tagY + tagViewHeight / 2 ;
        canvas.drawBitmap(tagAddBitmap, tagAddX, tagAddY, new Paint());
    }

    /**
     * Cuts a hole over the tag target inset on every side by 20*2/3 = 13 px, using integer
     * division.
     */
    private void drawRightAddButton(int margin,Canvas canvas, Paint mPaint,int [] screenSize){
        final int  offset = margin*2/3 ;
        int addButtonX = tagViewPoints.x;
        int addButtonY = tagViewPoints.y;
        radius = 8;
        canvas.drawRoundRect(new RectF(addButtonX +offset, addButtonY+offset, addButtonX+tagViewWidth - offset, addButtonY +tagViewHeight - offset)
                ,radius,radius, mPaint);
        Bitmap addBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_add);
        // Right-aligns the image 10 px (margin/2) from the screen edge.
        int addX = screenSize[0] - margin/2 - addBitmap.getWidth();
        int addY ;
        // When the tag target is unmeasured or sits at y = 0, the image is stacked below the
        // status and action bars plus the target height and 30 px. Otherwise it sits 10 px below
        // the target.
        if (tagViewHeight < 1||addButtonY<1)
            addY = statusBarHeight + actionBarHeight + tagViewHeight + margin * 3/2;
        else
            addY = addButtonY + tagViewHeight + margin/2;
        canvas.drawBitmap(addBitmap,addX,addY,new Paint());
    }

    /**
     * Cuts a hole at the right end of the action bar: actionBarHeight wide, ending 3 dp from the
     * right edge, and inset 3 dp top and bottom inside the bar below the status bar. The sort
     * image is placed just left of that hole, with its top 30 px (margin + offset) above the bar's
     * bottom.
     */
    private void drawAllSortButton(int margin,Canvas canvas, Paint mPaint,int [] screenSize){

        double sortButtonRadius = Math.sqrt(2*actionBarHeight*actionBarHeight);
        int sortButtonRight = screenSize[0] - DensityUtils.dipTopx(context,3);
        final int offset = margin/2;
        canvas.drawRoundRect(new RectF(screenSize[0] - actionBarHeight,statusBarHeight+DensityUtils.dipTopx(context,3),sortButtonRight,statusBarHeight+actionBarHeight- DensityUtils.dipTopx(context,3)),10,10,mPaint);
        Bitmap sortBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_allsrots);
        int sortX = screenSize[0] - sortBitmap.getWidth() - actionBarHeight;
        int sorY = statusBarHeight + actionBarHeight - margin - offset;
        canvas.drawBitmap(sortBitmap,sortX,sorY,new Paint());
    }



    /**
     * Cuts the same action bar hole as drawAllSortButton, then places the scanner image below it.
     * For example, actionBarHeight 168 gives sqrt(56448) ≈ 237 and y = 257. With a 1080 px screen
     * and a 400 px wide image, x = 1080 − 400 − 74 + 20 = 626.
     */
    private void drawScanTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize) {

        double scannerRadius = Math.sqrt(2*actionBarHeight*actionBarHeight);
        int scannerRight = screenSize[0] - DensityUtils.dipTopx(context,3);
        canvas.drawRoundRect(new RectF(screenSize[0] - actionBarHeight,statusBarHeight+DensityUtils.dipTopx(context,3),scannerRight,statusBarHeight+actionBarHeight- DensityUtils.dipTopx(context,3)),10,10,mPaint);
        Bitmap scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_scanner);
        int scanBitmapX = screenSize[0] - scanBitmap.getWidth() -(actionBarHeight - margin)/2 + margin;
        int scanBitmapY = (int) scannerRadius + margin;
        canvas.drawBitmap(scanBitmap,scanBitmapX,scanBitmapY,new Paint());
    }

    /**
     * Uses the display metrics rather than the view size, then picks the drawable matching the app
     * language; any language not listed keeps the English default.
     */
    private void drawMsTips(Canvas canvas){
        int w;
        int h;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        w = dm.widthPixels;
        h = dm.heightPixels;
        switch (currentGuideType){
            case GUIDE_TYPE_PROJECT_MS:
                String language = SystemService.getInstance().getLanguage();
                int drawId = R.drawable.guide_tips_project_en;
                switch (language){
                    case "en":
                        drawId = R.drawable.guide_tips_project_en;
                        break;
                    case "km":
                        drawId = R.drawable.guide_tips_project_km;
                        break;
                    case "ms":
                        drawId = R.drawable.guide_tips_project_ms;
                        break;
                    case "vi":
                        drawId = R.drawable.guide_tips_project_vi;
                        break;
                    case "zh":
                        drawId = R.drawable.guide_tips_project_zh;
                        break;
                }
                Bitmap mWorkTips = BitmapFactory.decodeResource(getResources(), drawId);
                // The project tip is scaled to half the display in each direction and centred. For
                // example, 1080×1920 becomes 540×960 drawn at (270, 480).
                mWorkTips = Bitmap.createScaledBitmap(mWorkTips,w/2,h/2,true);
                canvas.drawBitmap(mWorkTips,(w-mWorkTips.getWidth())/2,(h-mWorkTips.getHeight())/2,new Paint());
                break;
            case GUIDE_TYPE_TASK_DETAIL_DELETE_MS:
                int deleteId = R.drawable.guide_delete_task_en;
                String language1 = SystemService.getInstance().getLanguage();
                switch (language1){
                    case "zh":
                        deleteId = R.drawable.guide_delete_task_zh;
                        break;
                    case "km":
                        deleteId = R.drawable.guide_delete_task_km;
                        break;
                    case "ms":
                        deleteId = R.drawable.guide_delete_task_ms;
                        break;
                    case "vi":
                        deleteId = R.drawable.guide_delete_task_vi;
                        break;
                    case "en":
                        deleteId = R.drawable.guide_delete_task_en;
                        break;
                }

                Bitmap mDelete = BitmapFactory.decodeResource(getResources(), deleteId);
                // The delete tip is stretched to the full display size and drawn at the origin,
                // with no aspect ratio kept.
                mDelete = Bitmap.createScaledBitmap(mDelete,w,h,true);
                canvas.drawBitmap(mDelete,0,0,new Paint());
                break;
        }
    }

    /**
     * Stretches one full-screen image per message or free guide type to the display size at the
     * origin, with no aspect ratio kept. A null paint draws the bitmap with default settings.
     */
    private void drawWcsTips(Canvas canvas){
        int w;
        int h;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        w = dm.widthPixels;
        h = dm.heightPixels;

        // Logs the display size at the highest log level through Log.wtf.
        Log.wtf("drawWcsTips", w +"");
        Log.wtf("drawWcsTips", h +"");
        switch (currentGuideType){
            case GUIDE_TYPE_MESSAGE_SETTING:
                Bitmap messgaeBitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.msg_free1);
                messgaeBitmap1 = Bitmap.createScaledBitmap(messgaeBitmap1,w,h,true);
                canvas.drawBitmap(messgaeBitmap1,0,0,null);
                break;
            case GUIDE_TYPE_MESSAGE_SETTING1:
                Bitmap messgaeBitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.msg_free2);
                messgaeBitmap2 = Bitmap.createScaledBitmap(messgaeBitmap2,w,h,true);
                canvas.drawBitmap(messgaeBitmap2,0,0,null);
                break;
            case GUIDE_TYPE_FREE:
                Bitmap mfree = BitmapFactory.decodeResource(getResources(),R.drawable.message_free);
                mfree = Bitmap.createScaledBitmap(mfree,w,h,true);
                canvas.drawBitmap(mfree,0,0,null);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from a default rectangle spanning the category target, inset 10 px on the left and
     * ending 20 px short of its width. Each guide type then reshapes that rectangle, cuts holes,
     * and finally places its images relative to the result.
     */
    private void drawCategoryTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize) {
        final int offset = margin / 2;
        int categoryx = categoryViewPoints.x;
        int categoryy = categoryViewPoints.y;
        mPaint.setAntiAlias(true);
        int left = 0 + offset;
        int top = categoryy;
        int right = categoryViewWidth - margin;
        int bottom = categoryViewHeight + categoryy;

        int tagLeft = 0;
        int tagTop = 0;
        int tagRight = 0;
        int tagBottom = 0;
        // The tag rectangle is the tag target inset 10 px on every side: right = x + 10 + width −
        // 20. Without a tag target it stays all zeros, which gives an empty hole.
        if (targetTagView != null) {
            tagLeft = tagViewPoints.x + offset;
            tagTop = tagViewPoints.y+offset;
            tagRight = tagLeft + tagViewWidth - margin;
            tagBottom = tagTop + tagViewHeight -margin;
    }
        switch (currentGuideType) {
            case GUIDE_TYPE_ALL_PROJECT:
            case GUIDE_TYPE_TASK_FRAGMENT:
                // Requires the category target to be an ExpandTabView, and the division assumes at
                // least one tab.
                int tabCount = ((ExpandTabView) targetCategoryView).getTabCount();
                top = categoryy+offset;
                // Recomputes right as one tab's width when the tabs share the space left of the
                // tag target. For example, (1080 − 180) / 3 − 10 = 290. The recompute is skipped
                // only when the default right came out 0.
                if (right != 0)
                    right = (screenSize[0] - tagViewWidth) / tabCount - offset;
                bottom = categoryViewHeight + categoryy  - offset;
                canvas.drawRoundRect(new RectF(tagLeft,tagTop,tagRight,tagBottom),radius,radius,mPaint);
                break;
            case GUIDE_TYPE_TASK_DETAIL_DELETE:
                left = categoryx + offset;
                right = categoryViewWidth + left - margin;
                bottom = categoryy + categoryViewHeight;
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
                break;
            case GUIDE_TYPE_TASK_DETAIL_RECOMMAND:
                // The recommend hole is grown 10 px beyond the category target on every side,
                // instead of inset.
                left = categoryx-offset ;
                top = categoryViewPoints.y-offset;
                right = categoryViewWidth + left +margin;
                bottom = categoryy + categoryViewHeight+offset;
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
                break;
            case GUIDE_TYPE_TASK_DETAIL_DELETE_RECOMMAND:
                left = categoryx+offset ;
                right = categoryViewWidth + left -margin;
                bottom = categoryViewPoints.y + categoryViewHeight;
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
                // Reuses the same variables for a second hole grown 10 px around the tag target,
                // so the code after the switch sees the tag hole's bounds.
                left = tagViewPoints.x-offset ;
                top = tagViewPoints.y-offset;
                right = tagViewWidth + left +margin;
                bottom = tagViewPoints.y + tagViewHeight+offset;
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
                break;
            default:
                break;
        }

        // Cuts whatever rectangle the variables now hold. For the project and task types this is
        // the first tab's hole; for the others it repeats the last hole drawn in the switch.
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);

        switch (currentGuideType) {
            case GUIDE_TYPE_TASK_DETAIL_DELETE:
                int deleteId =R.drawable.guide_delete_task;
                // The China edition keeps the generic delete image; other editions switch to a
                // localized one, and unmatched languages keep the generic one.
                if(!SystemService.getInstance().isChinaEdition()){
                    String language = SystemService.getInstance().getLanguage();
                    switch (language){
                        case "zh":
                            deleteId = R.drawable.guide_delete_task_zh;
                            break;
                        case "ms":
                            deleteId = R.drawable.guide_delete_task_ms;
                            break;
                        case "vi":
                            deleteId = R.drawable.guide_delete_task_vi;
                            break;
                        case "en":
                            deleteId = R.drawable.guide_delete_task_en;
                            break;
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), deleteId);
                // Centred horizontally, 20 px below the category target.
                int x2 = (screenSize[0] - bitmap.getWidth()) / 2;
                int y2 = categoryy + categoryViewHeight + margin;
                canvas.drawBitmap(bitmap, x2, y2, new Paint());
                break;
            case GUIDE_TYPE_TASK_DETAIL_RECOMMAND:
                Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.guide_recomend_reward);
                int height = bitmap3.getHeight();
                // Centred, then shifted right by the image's own height, with its bottom 20 px
                // above the hole's top. For example, a 500×120 image on a 1080 px screen with top
                // 600 gives x = 410 and y = 460.
                int x3 = (screenSize[0] - bitmap3.getWidth()) / 2 + height;
                int y3 = top-height-margin;
                canvas.drawBitmap(bitmap3, x3, y3, new Paint());
                break;
            case GUIDE_TYPE_TASK_DETAIL_DELETE_RECOMMAND:
                // Here the delete image is always the generic one, placed below the category
                // target, and the reward image goes above the tag hole because top now holds that
                // hole's top.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_delete_task);
                int x4 = (screenSize[0] - bitmap.getWidth()) / 2;
                int y4 = categoryViewPoints.y + categoryViewHeight + margin;
                canvas.drawBitmap(bitmap, x4, y4, new Paint());

                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.guide_recomend_reward);
                height = bitmap2.getHeight();
                x3 = (screenSize[0] - bitmap2.getWidth()) / 2 + height;
                y3 = top-height-margin;
                canvas.drawBitmap(bitmap2, x3, y3, new Paint());
                break;
            case GUIDE_TYPE_ALL_PROJECT:
            case GUIDE_TYPE_TASK_FRAGMENT:
                Bitmap bitmap4 =BitmapFactory.decodeResource(getResources(),R.drawable.guide_task_category);
                height = bitmap4.getHeight() ;
                // The category image sits 20 px below the tab hole and 40 px right of its left
                // edge.
                int y5 = bottom + margin;
                int x5 = left + margin * 2;
                canvas.drawBitmap(bitmap4, x5, y5, new Paint());

                Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(),R.drawable.guide_sort_change_bottom);
                height = bitmap5.getHeight();
                // The sort image is right-aligned, pulled left by half the tag target's width, and
                // placed 20 px lower than the category image, so this needs a non-null tag target.
                // The case then falls through to default, which does nothing.
                x5 = screenSize[0] - bitmap5.getWidth() - targetTagView.getWidth()/2 + margin;
                canvas.drawBitmap(bitmap5,x5,y5+offset+offset,new Paint());
            default:
                break;
        }
    }

    /**
     * Cuts a hole from 10 px to the tag target's x plus its width rounded down to a multiple of 4,
     * minus 20. For example, a width of 1077 becomes 1076. The tag tips image is then centred with
     * its top at the hole's bottom.
     */
    private void drawTagTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize) {
        int x = tagViewPoints.x;
        int y = tagViewPoints.y;
        int offset = margin / 2;
        int left = 0 + offset;
        int top = y;
        int right = tagViewWidth/4*4 - margin;
        int bottom = tagViewHeight + y;
        canvas.drawRoundRect(new RectF(left, top, x+right, bottom), radius, radius, mPaint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tags_tips);
        int x2 = screenSize[0] / 2 - bitmap.getWidth()/2;
        int y2 = bottom;
        canvas.drawBitmap(bitmap, x2, y2, new Paint());
    }

    /**
     * Cuts a 130 px tall hole that mixes the tag target's x with the category target's y, spanning
     * half of what drawTagTips would span. A localized image is drawn at the left edge, 235 px
     * above the category target.
     */
    private void drawMsLeftBlockTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize){
        int x = tagViewPoints.x;
        int y = categoryViewPoints.y;
        int offset = margin / 2;
        int left = 0 + offset;
        int top = y;
        int right = (x + tagViewWidth/4*4 - margin)/2;
        int bottom = y + 130;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
        String language = SystemService.getInstance().getLanguage();
        int id = R.drawable.guide_tips_block1_en;
        switch (language){
            case "en":
                id = R.drawable.guide_tips_block1_en;
                break;
            case "zh":
                id = R.drawable.guide_tips_block1_zh;
                break;
            case "km":
                id = R.drawable.guide_tips_block1_km;
                break;
            case "ms":
                id = R.drawable.guide_tips_block1_ms;
                break;
            case "vi":
                id = R.drawable.guide_tips_block1_vi;
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),id);
        int x2 = 0;
        int y2 = y - 235;
        canvas.drawBitmap(bitmap, x2, y2, new Paint());
    }

    /**
     * Mirrors the left block shifted by half the screen width, but uses the tag target's y. Its
     * localized image is right-aligned 20 px from the edge with its top 150 px (20*7 + 10) above
     * the tag target.
     */
    private void drawMsRightBlockTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize){
        int x = tagViewPoints.x;
        int y = tagViewPoints.y;
        int offset = margin / 2;
        int left = 0 + offset + screenSize[0]/2;
        int top = y;
        int right = (x + tagViewWidth/4*4 - margin)/2 + screenSize[0]/2;
        int bottom = y + 130;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
        String language = SystemService.getInstance().getLanguage();
        int id = R.drawable.guide_tips_block2_en;
        switch (language){
            case "en":
                id = R.drawable.guide_tips_block2_en;
                break;
            case "zh":
                id = R.drawable.guide_tips_block2_zh;
                break;
            case "km":
                id = R.drawable.guide_tips_block2_km;
                break;
            case "ms":
                id = R.drawable.guide_tips_block2_ms;
                break;
            case "vi":
                id = R.drawable.guide_tips_block2_vi;
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),id);
        int x2 = screenSize[0] - bitmap.getWidth() - margin;
        int y2 = y - margin * 7 - 10;
        canvas.drawBitmap(bitmap, x2, y2, new Paint());
    }

    /**
     * Cuts a hole over the category target the same way drawTagTips does for the tag target. The
     * image's top sits one category height plus 20 px above the target's top, whatever the image's
     * own height.
     */
    private void drawSggregationTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize) {
        final int  offset = margin / 2;

        int x = categoryViewPoints.x;
        int y = categoryViewPoints.y;
        int left = 0 + offset;
        int top = y;
        int right = (categoryViewWidth/4)*4 - margin;
        int bottom = categoryViewHeight + y;
        canvas.drawRoundRect(new RectF(left, top, x+right, bottom), radius, radius, mPaint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.category_tips);
        int x2 = screenSize[0] / 2 - bitmap.getWidth()/2;
        int y2 = y - categoryViewHeight - margin  ;
        canvas.drawBitmap(bitmap, x2, y2, new Paint());

    }

    /**
     * Cuts a circle centred on the right screen edge at half the status bar height, with radius
     * actionBarHeight·√2 truncated, or 220 when the action bar height is 0. For example, 168 gives
     * 237.
     */
    private void drawLoginTips(int margin, Canvas canvas, Paint mPaint, int[] screenSize){
            int tipsRadius = (int) Math.sqrt(2*actionBarHeight*actionBarHeight);
            if(tipsRadius == 0)
                tipsRadius = 220;
            int screenWidth = screenSize[0];
            canvas.drawCircle(screenWidth, statusBarHeight/2, tipsRadius, mPaint);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_tips);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
            // The image's x is half of (screen width − half the image width), and its vertical
            // centre sits on the radius line.
            canvas.drawBitmap(bitmap, (screenWidth-width/2)/2, tipsRadius-height/2, new Paint());
    }

    /**
     * Cuts no hole: it only paints the free tips image centred horizontally and resting on the
     * bottom edge of the screen. tipsRadius is only logged.
     */
    private void drawFreeTips(int margin,Canvas canvas,Paint mPaint,int[] screenSize){
        int tipsRadius = (int) Math.sqrt(2*actionBarHeight*actionBarHeight);
        if(tipsRadius == 0)
            tipsRadius = 220;
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_free_tips);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        canvas.drawBitmap(bitmap,screenWidth/2-width/2,screenHeight-height,new Paint());
    }

    /**
     * Paints two localized images resting on the bottom edge, centred at one quarter and three
     * quarters of the screen width. For example, on 1080 px their centres are at 270 and 810.
     */
    private void drawMsMainTips(int margin,Canvas canvas,Paint mPaint,int[] screenSize){
        int tipsRadius = (int) Math.sqrt(2*actionBarHeight*actionBarHeight);
        if(tipsRadius == 0)
            tipsRadius = 220;
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        String language = SystemService.getInstance().getLanguage();
        int id = R.drawable.guide_tips_task_en;
        switch (language){
            case "en":
                id = R.drawable.guide_tips_task_en;
                break;
            case "zh":
                id = R.drawable.guide_tips_task_zh;
                break;
            case "km":
                id = R.drawable.guide_tips_task_km;
                break;
            case "ms":
                id = R.drawable.guide_tips_task_ms;
                break;
            case "vi":
                id = R.drawable.guide_tips_task_vi;
                break;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),id);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        canvas.drawBitmap(bitmap,screenWidth/4-width/2,screenHeight-height,new Paint());
        language = SystemService.getInstance().getLanguage();
        int id2 = R.drawable.guide_tips_more_en;
        switch (language){
            case "en":
                id2 = R.drawable.guide_tips_more_en;
                break;
            case "zh":
                id2 = R.drawable.guide_tips_more_zh;
                break;
            case "km":
                id2 = R.drawable.guide_tips_more_km;
                break;
            case "ms":
                id2 = R.drawable.guide_tips_more_ms;
                break;
            case "vi":
                id2 = R.drawable.guide_tips_more_vi;
                break;
        }
        bitmap = BitmapFactory.decodeResource(getResources(),id2);
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Logger.i("width    "+width+"   tipsRadius  "+tipsRadius+"   screenWidth    "+screenWidth);
        canvas.drawBitmap(bitmap,screenWidth/4-width/2+screenWidth/2,screenHeight-height,new Paint());
    }

    /**
     * Show the view for the specified delay
     */
    public void show(final Activity activity){
        // A one-time guide that was already shown is hidden and detached at once; that path uses
        // the view's own context as the Activity rather than the argument.
        if (isDisplayOneTime() && showTipsStore.hasShown(getDisplayOneTimeID())){


            setVisibility(View.GONE);

            ((ViewGroup) ((Activity)getContext()).getWindow().getDecorView()).removeView(GuidePageTipsView.this);
        }else {

            // The id is stored before the guide appears, so it counts as shown even if the user
            // never taps it.
            if (isDisplayOneTime())
                showTipsStore.storeShownId(getDisplayOneTimeID());
            // A Handler created this way binds to the calling thread's looper, so show() must be
            // called on a looper thread such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(GuidePageTipsView.this);
                    setVisibility(View.VISIBLE);

                if(targetCategoryView == null)  //防治NPE报错
                    return;
                // This one-shot listener removes itself on its first call and records the position
                // even when the size is still 0; in that case the measured flag stays false.
                targetCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        targetCategoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if(isCategoryViewMeasured == true)
                            return;

                        if(targetCategoryView.getHeight() > 0 && targetCategoryView.getWidth() > 0){
                            isCategoryViewMeasured = true;
                        }

                        int position[] = new int[2];
                        targetCategoryView.getLocationInWindow(position);
                        int topX = position[0];
                        int y = position[1];
                        Point p= new Point(topX,y);
                        categoryViewPoints = p;
                        categoryViewWidth = targetCategoryView.getWidth();
                        categoryViewHeight = targetCategoryView.getHeight();

                    }
                });


                    // Without a tag target, the overlay is redrawn right away with whatever
                    // positions are recorded at this moment.
                    if(targetTagView == null){
                        invalidate();
                        createViews();
                        return ;
                    }
                // Records the tag target's window position and size on its first layout pass, the
                // same way as the category listener above.
                targetTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        targetTagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if(isTagViewMeasured == true)
                            return;

                        if(targetTagView.getHeight() > 0 && targetTagView.getWidth() > 0){
                            isTagViewMeasured = true;
                        }

                        int position[] = new int[2];
                        targetTagView.getLocationInWindow(position);
                        int topX = position[0];
                        int y = position[1];
                        Point p= new Point(topX,y);
                        tagViewPoints = p;
                        tagViewWidth = targetTagView.getWidth();
                        tagViewHeight = targetTagView.getHeight();

                    }
                });

                    // The listeners above run on a later layout pass, so both flags are true here
                    // only if an earlier pass, such as a previous show, already measured both
                    // targets.
                    if(isCategoryViewMeasured && isTagViewMeasured){
                        invalidate();

                        createViews();
                    }

                }
            }, getDelay());
        }
    }

    /**
     * Clears any child views; everything the overlay shows comes from onDraw.
     */
    private void createViews() {

        removeAllViews();
    }



    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    /**
     * When true, show() consults and records displayOneTimeID through StoreUtils.
     */
    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    /**
     * Receives gotItClicked when the overlay is tapped.
     */
    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Delay in milliseconds handed to postDelayed in show().
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeID;
    }

    /**
     * Should differ between guides so that each one is remembered separately.
     */
    public void setDisplayOneTimeID(int displayOneTimeID) {
        this.displayOneTimeID = displayOneTimeID;
    }

    public int getCurrentGuideType() {
        return currentGuideType;
    }

    /**
     * Read by onDraw and the draw helpers, so it should be set before show().
     */
    public void setCurrentGuideType(int currentGuideType) {
        this.currentGuideType = currentGuideType;
    }

    public int getTitle_color() {
        return title_color;
    }

    public void setTitle_color(int title_color) {
        this.title_color = title_color;
    }

    public int getDescription_color() {
        return description_color;
    }

    public void setDescription_color(int description_color) {
        this.description_color = description_color;
    }

    public int getBackground_color() {
        return background_color;
    }

    /**
     * Tint of the dim layer; its alpha is replaced by 200 when drawing, and 0 means black.
     */
    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * For the project and task fragment types this must be an ExpandTabView, because
     * drawCategoryTips casts it.
     */
    public void setTargetCategoryView(View targetCategoryView) {
        this.targetCategoryView = targetCategoryView;
    }

    /**
     * When this is null, show() skips tag measuring and redraws at once.
     */
    public void setTargetTagView(View targetTagView) {
        this.targetTagView = targetTagView;
    }

    /**
     * Pixel height used to place the action bar holes and the login circle.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Pixel height that also sets the radius used by the scanner and login tips.
     */
    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }
}
