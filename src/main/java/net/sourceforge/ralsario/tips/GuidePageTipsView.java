/*
 * Shows a full-window guide overlay that dims the screen, cuts transparent circular holes over
 * chosen target views and draws hint bitmaps next to them. The caller sets the target views, guide
 * type, delay and one-time options, then calls show(), which attaches the overlay to the
 * activity's decor view after the delay. It also registers one-shot layout listeners that record
 * each target's window position and size into shared fields. onDraw reads those fields and
 * branches on the guide type to one of the draw helpers. A tap anywhere notifies the callback,
 * fades the overlay and removes it from the decor view.
 */
package net.sourceforge.ralsario.tips;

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
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.brarara.common.draw.DensityUtils;
import com.brarara.service.service.SystemService;

import net.sourceforge.ralsario.R;

/*
 * 引导层
 */

public class GuidePageTipsView extends RelativeLayout {
    private static final String TAG = "HomePageTipsView";

    /*引导层类型*/
    public static final int GUIDE_TYPE_TAKE_PICTURE = 19;
    public static final int GUIDE_TYPE_TAKE_PICTURE_MS = 20;
    public static final int GUIDE_TYPE_TAKE_PICTURE_SETTING = 21;
    public static final int GUIDE_TYPE_TAKE_PICTURE_SETTING1 = 22;
    public static final int GUIDE_TYPE_TAKE_PICTURE_SETTING2 = 23;

    /**
     * Read only by drawBlackScreenTips, where half of it sets the hole radius; when it is left at
     * 0, a fallback is used.
     */
    private int actionBarHeight;

    private Context context;

    /**
     * Overwritten on every onDraw with the value from DensityUtils, then passed to each draw
     * helper.
     */
    private int[] screenSize = new int[]{0, 0};

    /**
     * When true, show() checks and records displayOneTimeID in showTipsStore, so the overlay
     * appears at most once per id.
     */
    private boolean displayOneTime;

    private ShowTipsViewInterface callback;
    private StoreUtils showTipsStore;

    /**
     * The onDraw switch only handles 19, 21, 22 and 23, so with this default of 1, or with type
     * 20, only the dimmed backdrop is drawn.
     */
    private int currentGuideType = 1;

    /**
     * Milliseconds handed to postDelayed in show() before the overlay is attached.
     */
    private int delay = 0;

    private int displayOneTimeID = 0;

    private int title_color;
    private int description_color;
    /**
     * Zero means unset, and onDraw then falls back to black; any other value is used with its
     * alpha replaced by 200.
     */
    private int background_color;
    private int circleColor;

    private int radius;

    /**
     * Top-left corners in window coordinates, filled by the layout listeners in show(); the draw
     * helpers dereference them, so they must be set before the first draw of a guide type that
     * uses them.
     */
    private Point tagViewPoints;
    private Point categoryViewPoints;

    private View targetTagView;
    private View targetCategoryView;

    /**
     * Sizes captured alongside the points; the helpers use categoryViewWidth as the spacing
     * between neighbouring slots, e.g. the fourth slot's center is x + width/2 + 3*width.
     */
    private int tagViewWidth;
    private int categoryViewWidth;

    private int tagViewHeight;
    private int categoryViewHeight;

    /**
     * Set only when the matching layout callback saw a width and a height above zero; once true,
     * later callbacks skip the update.
     */
    private boolean isCategoryViewMeasured;
    private boolean isTagViewMeasured;

    private int statusBarHeight;
    /**
     * Last size from onSizeChanged, used as the offscreen bitmap size only when onDraw gets no
     * canvas.
     */
    private int screenY;
    private int screenX;

    /**
     * Each constructor keeps the context and runs init(), so every instance starts hidden with the
     * tap-to-dismiss listener.
     */
    public GuidePageTipsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GuidePageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GuidePageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Starts the overlay GONE and transparent; it becomes visible only inside the delayed runnable
     * of show().
     */
    private void init() {
        this.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        radius = 10;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //背景透明，不做任何事件处理
            }
        });

        showTipsStore = new StoreUtils(getContext());

        // A view holds one click listener, so this one is what runs on a tap: it consumes the
        // touch over the whole overlay and dismisses it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCallback() != null) {
                    getCallback().gotItClicked();
                }

                // A 250 ms fade from opaque to transparent, started just before visibility is set
                // to GONE.
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(250);
                GuidePageTipsView.this.startAnimation(animation);

                GuidePageTipsView.this.setVisibility(View.GONE);
                // Removal is posted 100 ms later rather than done inside the click handler; it
                // casts getContext() to Activity, so the view must have been built with an
                // Activity context.
                GuidePageTipsView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(GuidePageTipsView.this);
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the new size for the no-canvas fallback in onDraw.
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenX = w;
        this.screenY = h;
    }

    /**
     * Composes the overlay on a separate ARGB_8888 bitmap: fill it with the dim colour, let a
     * helper cut holes and draw labels, then paint the result onto the view's canvas. Cutting on
     * the separate bitmap leaves truly transparent pixels, so the views under the overlay show
     * through the holes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new full-size bitmap is allocated on every draw.
        Bitmap bitmap;
        if (canvas != null) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(screenX, screenY, Bitmap.Config.ARGB_8888);
        }
        Canvas backgroundCanvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint();
        if (background_color != 0) {
            backgroundPaint.setColor(background_color);
        } else {
            backgroundPaint.setColor(Color.parseColor("#000000"));
        }
        // setAlpha after setColor overrides the colour's own alpha, so the backdrop is always 200
        // of 255 opaque whatever background_color holds.
        backgroundPaint.setAlpha(200);
        backgroundPaint.setAntiAlias(true);
        backgroundCanvas.drawRect(0, 0, backgroundCanvas.getWidth(), backgroundCanvas.getHeight(), backgroundPaint);

        // CLEAR mode sets the covered pixels to fully transparent, so any circle drawn with this
        // paint becomes a hole in the backdrop.
        Paint clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        screenSize = DensityUtils.getScreenSize(getContext());

        // Shared gap in pixels, used to shrink hole radii and to push labels below the target
        // views.
        final int INSET = 20;

        // GUIDE_TYPE_TAKE_PICTURE needs both the category and tag points, the SETTING and SETTING1
        // types need the category points, and SETTING2 reads both.
        switch (getCurrentGuideType()) {
            case GUIDE_TYPE_TAKE_PICTURE:
                drawBlackScreenTips(INSET, backgroundCanvas, clearPaint, screenSize);
                drawTakePictureTips(INSET, backgroundCanvas, clearPaint, screenSize);
                break;
            case GUIDE_TYPE_TAKE_PICTURE_SETTING:
                drawTakePictureSettingTips(INSET, backgroundCanvas, clearPaint, screenSize);
                break;
            case GUIDE_TYPE_TAKE_PICTURE_SETTING1:
                drawTakePictureSettingTips1(INSET, backgroundCanvas, clearPaint, screenSize);
                break;
            case GUIDE_TYPE_TAKE_PICTURE_SETTING2:
                drawTakePictureSettingTips2(INSET, backgroundCanvas, clearPaint, screenSize);
        }

        // Composites the finished layer at the origin with the default SRC_OVER blending.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    /**
     * For GUIDE_TYPE_TAKE_PICTURE, cuts two holes in the category row and hangs two
     * language-specific labels below it. Example: x=100, width=80, height=60, y=0,
     * actionBarHeight=112 gives a radius of 51 and hole centers at 140 and 140+240+20=400, both at
     * y=30.
     */
    private void drawBlackScreenTips(final int INSET, Canvas backgroundCanvas, Paint clearPaint, int[] screenSize) {
        int categoryViewX = categoryViewPoints.x;
        int categoryViewY = categoryViewPoints.y;

        clearPaint.setAntiAlias(true);

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE) {
            // Half the action bar height gives the hole size; with no action bar height set, 20 is
            // used, so the radius becomes 15.
            int left = actionBarHeight / 2;
            if (left == 0) {
                left = 20;
            }
            int cameraRadius = left - 5;

            int hidePadding = 0;
            int settingPadding = 0;

            int hidemode = R.drawable.guide_take_hidemode;
            int setting = R.drawable.guide_take_setting;

            // Each language picks the right-edge x for both labels and its own drawables. For "en"
            // with x=100 and width=80, the hide label ends at 260 and the setting label ends at
            // 420. Languages not listed keep the default drawables and zero anchors.
            switch (SystemService.getInstance().getLanguage()) {
                case "en":
                    hidePadding = categoryViewX + categoryViewWidth + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth * 4;
                    hidemode = R.drawable.guide_take_hidemode_en;
                    setting = R.drawable.guide_take_setting_en;
                    break;
                case "zh":
                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth * 4 + categoryViewWidth / 2;
                    break;
                case "vi":
                    hidePadding = categoryViewX + categoryViewWidth + categoryViewWidth / 2;
                    settingPadding = categoryViewX + categoryViewWidth * 4;
                    hidemode = R.drawable.guide_take_hidemode_en;
                    setting = R.drawable.guide_take_setting_en;
                    break;
                case "ms":
                    hidePadding = categoryViewX;
                    settingPadding = categoryViewX + categoryViewWidth * 4 + categoryViewWidth / 2;
                    hidemode = R.drawable.guide_take_hidemode_ms;
                    setting = R.drawable.guide_take_setting_ms;
                    break;
                case "km":
                    hidePadding = categoryViewX + categoryViewWidth + categoryViewWidth / 2;
                    settingPadding = categoryViewX + categoryViewWidth * 4;
                    hidemode = R.drawable.guide_take_hidemode_en;
                    setting = R.drawable.guide_take_setting_en;
                    break;

            }

            // The second hole sits three slot widths to the right of the first, plus INSET.
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2, categoryViewY + categoryViewHeight / 2, cameraRadius, clearPaint);
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3 + INSET, categoryViewY + categoryViewHeight / 2, cameraRadius, clearPaint);


            // Both labels are right-aligned to their anchors (x minus bitmap width) and their top
            // edge sits INSET below the category view's bottom edge.
            Bitmap br = BitmapFactory.decodeResource(getResources(), hidemode);
            backgroundCanvas.drawBitmap(br, hidePadding - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

            br = BitmapFactory.decodeResource(getResources(), setting);
            backgroundCanvas.drawBitmap(br, settingPadding - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

        }
    }

    /**
     * For GUIDE_TYPE_TAKE_PICTURE, cuts one hole centred on the tag view and puts the photo label
     * directly above it.
     */
    private void drawTakePictureTips(final int INSET, Canvas backgroundCanvas, Paint clearPaint, int[] screenSize) {
        int tagViewX = tagViewPoints.x;
        int tagViewY = tagViewPoints.y;

        clearPaint.setAntiAlias(true);

        // This local shadows the radius field. With a tag width of 160 the radius is 80-20=60;
        // only a result of exactly 0 (width 40 or 41) is replaced by 20.
        int radius = (tagViewWidth / 2) - (INSET);
        if (radius == 0) {
            radius = 20;
        }

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE) {
            backgroundCanvas.drawCircle(tagViewX + tagViewWidth / 2, tagViewY + tagViewHeight / 2, radius, clearPaint);
        }

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE) {
            int hidePadding = 0;

            int photo = R.drawable.guide_take_photo;

            // Every listed language uses the same anchor, the tag view's horizontal center, and
            // only the drawable differs; other languages leave the anchor at 0.
            switch (SystemService.getInstance().getLanguage()) {
                case "en":
                    hidePadding = tagViewX + tagViewWidth / 2;
                    photo = R.drawable.guide_take_photo_en;
                    break;
                case "zh":
                    hidePadding = tagViewX + tagViewWidth / 2;
                    photo = R.drawable.guide_take_photo;
                    break;
                case "vi":
                    hidePadding = tagViewX + tagViewWidth / 2;
                    photo = R.drawable.guide_take_photo_en;
                    break;
                case "ms":
                    hidePadding = tagViewX + tagViewWidth / 2;
                    photo = R.drawable.guide_take_photo_ms;
                    break;
                case "km":
                    hidePadding = tagViewX + tagViewWidth / 2;
                    photo = R.drawable.guide_take_photo_en;
                    break;
            }
            Bitmap br = BitmapFactory.decodeResource(getResources(), photo);
            // The label is centred on the anchor, and its bottom edge touches the tag view's top
            // (y = tagViewY - bitmap height).
            backgroundCanvas.drawBitmap(br, hidePadding - br.getWidth() / 2, tagViewY - br.getHeight(), new Paint());

        }

    }

    /**
     * For GUIDE_TYPE_TAKE_PICTURE_SETTING, cuts holes over the first and fourth category slots,
     * with no INSET between them, and labels both below the row.
     */
    private void drawTakePictureSettingTips(final int INSET, Canvas backgroundCanvas, Paint clearPaint, int[] screenSize) {
        int categoryViewX = categoryViewPoints.x;
        int categoryViewY = categoryViewPoints.y;

        clearPaint.setAntiAlias(true);

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING) {
            // Radius is half the live view width minus INSET, with 0 replaced by 20, then reduced
            // by 5. Width 140 gives 50-5=45; width 40 gives 0, then 20, then 15.
            int radius = targetCategoryView.getWidth() / 2 - INSET;
            if (radius == 0) {
                radius = 20;
            }
            radius -= 5;
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2, categoryViewY + categoryViewHeight / 2, radius, clearPaint);
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3, categoryViewY + categoryViewHeight / 2, radius, clearPaint);
        }

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING) {
            int hidePadding = 0;
            int settingPadding = 0;

            int auto = R.drawable.guide_take_change_auto;
            /*震动提示位图*/
            int make_vibration = R.drawable.guide_take_vibration;
            // The China-edition choice made here is kept only for "zh" and unlisted languages,
            // because the other cases replace make_vibration with their own drawable.
            if (SystemService.getInstance().isChinaEdition()) {
                make_vibration = R.drawable.guide_take_blur;
            }


            // All listed languages share the same anchors. With x=100 and width=80, the auto
            // label's left edge is at 120, and the vibration label's right edge is at the fourth
            // slot's center, 380.
            switch (SystemService.getInstance().getLanguage()) {
                case "en":

                    hidePadding = categoryViewX + categoryViewWidth / 4;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3;
                    auto = R.drawable.guide_take_change_auto_en;
                    make_vibration = R.drawable.guide_take_vibration_en;
                    break;
                case "zh":
                    hidePadding = categoryViewX + categoryViewWidth / 4;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3;
                    auto = R.drawable.guide_take_change_auto;
                    make_vibration = R.drawable.guide_take_vibration;
                    if (SystemService.getInstance().isChinaEdition()) {
                        make_vibration = R.drawable.guide_take_blur;
                    }
                    break;
                case "vi":
                    hidePadding = categoryViewX + categoryViewWidth / 4;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3;
                    auto = R.drawable.guide_take_change_auto_en;
                    make_vibration = R.drawable.guide_take_vibration_en;
                    break;
                case "ms":
                    hidePadding = categoryViewX + categoryViewWidth / 4;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3;
                    auto = R.drawable.guide_take_change_auto_ms;
                    make_vibration = R.drawable.guide_take_vibration_ms;
                    break;
                case "km":
                    hidePadding = categoryViewX + categoryViewWidth / 4;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 3;
                    auto = R.drawable.guide_take_change_auto_en;
                    make_vibration = R.drawable.guide_take_vibration_en;
                    break;
            }
            Bitmap br = BitmapFactory.decodeResource(getResources(), auto);
            // The auto label is left-aligned at its anchor, while the vibration label below is
            // right-aligned, so the two grow inward toward each other.
            backgroundCanvas.drawBitmap(br, hidePadding, categoryViewY + categoryViewHeight + INSET, new Paint());

            br = BitmapFactory.decodeResource(getResources(), make_vibration);
            backgroundCanvas.drawBitmap(br, settingPadding - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

        }


    }

    /**
     * For GUIDE_TYPE_TAKE_PICTURE_SETTING1, cuts holes over the second and third category slots
     * and labels them. It uses the same radius rule as drawTakePictureSettingTips.
     */
    private void drawTakePictureSettingTips1(final int INSET, Canvas backgroundCanvas, Paint clearPaint, int[] screenSize) {
        int categoryViewX = categoryViewPoints.x;
        int categoryViewY = categoryViewPoints.y;

        clearPaint.setAntiAlias(true);

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING1) {
            int radius = targetCategoryView.getWidth() / 2 - INSET;
            if (radius == 0) {
                radius = 20;
            }
            radius -= 5;
            // With x=100 and width=80, the centers are 220 and 300.
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2 + categoryViewWidth, categoryViewY + categoryViewHeight / 2, radius, clearPaint);
            backgroundCanvas.drawCircle(categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2, categoryViewY + categoryViewHeight / 2, radius, clearPaint);
        }

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING1) {
            int hidePadding = 0;
            int settingPadding = 0;

            int left = R.drawable.guide_take_interval_left;
            int right = R.drawable.guide_take_interval_right;

            // Only the left drawable varies by language; the right drawable and both anchors are
            // identical in every case. With x=100 and width=80, the left label starts at 180 and
            // the right label ends at 300.
            switch (SystemService.getInstance().getLanguage()) {
                case "en":

                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2;
                    left = R.drawable.guide_take_interval_left_en;
                    right = R.drawable.guide_take_interval_right;
                    break;
                case "zh":
                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2;
                    left = R.drawable.guide_take_interval_left;
                    right = R.drawable.guide_take_interval_right;
                    break;
                case "vi":
                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2;
                    left = R.drawable.guide_take_interval_left_en;
                    right = R.drawable.guide_take_interval_right;
                    break;
                case "ms":
                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2;
                    left = R.drawable.guide_take_interval_left_ms;
                    right = R.drawable.guide_take_interval_right;
                    break;
                case "km":
                    hidePadding = categoryViewX + categoryViewWidth;
                    settingPadding = categoryViewX + categoryViewWidth / 2 + categoryViewWidth * 2;
                    left = R.drawable.guide_take_interval_left_en;
                    right = R.drawable.guide_take_interval_right;
                    break;
            }
            Bitmap br = BitmapFactory.decodeResource(getResources(), left);
            backgroundCanvas.drawBitmap(br, hidePadding, categoryViewY + categoryViewHeight + INSET, new Paint());

            br = BitmapFactory.decodeResource(getResources(), right);
            backgroundCanvas.drawBitmap(br, settingPadding - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

        }

    }

    /**
     * For GUIDE_TYPE_TAKE_PICTURE_SETTING2, the holes are positioned horizontally from the tag
     * view's x but spaced by the category width, and vertically centred on the tag view. The
     * labels sit below the category row.
     */
    private void drawTakePictureSettingTips2(final int INSET, Canvas backgroundCanvas, Paint clearPaint, int[] screenSize) {
        int tagViewX = tagViewPoints.x;
        int tagViewY = tagViewPoints.y;

        int categoryViewX = categoryViewPoints.x;
        int categoryViewY = categoryViewPoints.y;

        clearPaint.setAntiAlias(true);

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING2) {
            int radius = targetCategoryView.getWidth() / 2 - INSET;
            if (radius == 0) {
                radius = 20;
            }
            radius -= 5;
            // With tagViewX=50 and width=80, the centers are 50+20+160=230 and 310.
            backgroundCanvas.drawCircle(tagViewX + categoryViewWidth / 4 + categoryViewWidth + categoryViewWidth, tagViewY + tagViewHeight / 2, radius, clearPaint);
            backgroundCanvas.drawCircle(tagViewX + categoryViewWidth / 4 + categoryViewWidth * 2 + categoryViewWidth, tagViewY + tagViewHeight / 2, radius, clearPaint);
        }

        if (currentGuideType == GUIDE_TYPE_TAKE_PICTURE_SETTING2) {
            int avoid_vibrate = R.drawable.guide_take_avoid_vibrate;
            int vertical = R.drawable.guide_take_vertical;

            // Labels are right-aligned at x + width/2 plus two and three widths; with the same
            // numbers they end at 250 and 330. Both are language-independent.
            Bitmap br = BitmapFactory.decodeResource(getResources(), avoid_vibrate);
            backgroundCanvas.drawBitmap(br, tagViewX + categoryViewWidth / 2 + categoryViewWidth * 2 - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

            br = BitmapFactory.decodeResource(getResources(), vertical);
            backgroundCanvas.drawBitmap(br, tagViewX + categoryViewWidth / 2 + categoryViewWidth * 3 - br.getWidth(), categoryViewY + categoryViewHeight + INSET, new Paint());

        }


    }

    /**
     * Entry point; it must be called on a thread with a Looper, because new Handler() binds to the
     * caller's thread. The overlay is attached only after the delay elapses.
     */
    public void show(final Activity activity) {
        // Already shown for this id: the overlay is hidden and detached through getContext()
        // instead of the activity argument, and nothing is posted.
        if (isDisplayOneTime() && showTipsStore.hasShown(getDisplayOneTimeID())) {

            setVisibility(GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);

            return;
        }

        // The id is recorded before the delayed post, so it counts as shown even if the runnable
        // never runs.
        if (isDisplayOneTime()) {
            showTipsStore.storeShownId(getDisplayOneTimeID());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(GuidePageTipsView.this);
                GuidePageTipsView.this.setVisibility(View.VISIBLE);

                // With no category target, the overlay is attached and visible but no positions
                // are captured.
                if (targetCategoryView == null) {
                    return;
                }
                // Each listener removes itself on its first callback, so positions come from the
                // first layout pass after registration, even if that pass reports a zero size.
                targetCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        targetCategoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (isCategoryViewMeasured) {
                            return;
                        }
                        if (targetCategoryView.getHeight() > 0 && targetCategoryView.getWidth() > 0) {
                            isCategoryViewMeasured = true;
                        }
                        // getLocationInWindow gives window coordinates, which match the overlay
                        // because it fills the decor view.
                        int[] root = new int[2];
                        targetCategoryView.getLocationInWindow(root);
                        int autoShootX = root[0];
                        int autoShootY = root[1];
                        categoryViewPoints = new Point(autoShootX, autoShootY);
                        categoryViewWidth = targetCategoryView.getWidth();
                        categoryViewHeight = targetCategoryView.getHeight();
                    }
                });

                // When there is no tag target, it redraws immediately and returns; only guide
                // types that read the category points alone can draw correctly then.
                if (targetTagView == null) {
                    invalidate();
                    createViews();
                    return;
                }
                targetTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        targetTagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (isTagViewMeasured) {
                            return;
                        }
                        if (targetTagView.getHeight() > 0 && targetTagView.getWidth() > 0) {
                            isTagViewMeasured = true;
                        }
                        int[] root = new int[2];
                        targetTagView.getLocationInWindow(root);
                        int autoShootX = root[0];
                        int autoShootY = root[1];
                        tagViewPoints = new Point(autoShootX, autoShootY);
                        tagViewWidth = targetTagView.getWidth();
                        tagViewHeight = targetTagView.getHeight();
                    }
                });
                // Layout listeners fire on a later pass, not while they are being added. So on a
                // first call this check passes only if both flags were set by an earlier show on
                // the same instance.
                if (isCategoryViewMeasured && isTagViewMeasured) {
                    invalidate();
                    createViews();
                }
            }
        }, getDelay());
    }

    /**
     * Clears any child views; the overlay's content comes entirely from onDraw.
     */
    private void createViews() {
        removeAllViews();
    }

    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeID;
    }

    public void setDisplayOneTimeID(int displayOneTimeID) {
        this.displayOneTimeID = displayOneTimeID;
    }

    public int getCurrentGuideType() {
        return currentGuideType;
    }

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
     * The view whose window position and width define the slot row used by most guide types; it
     * must be laid out in the same window.
     */
    public void setTargetCategoryView(View categoryView) {
        this.targetCategoryView = categoryView;
    }

    /**
     * Its position and size feed the photo hole and label, and the horizontal origin for
     * GUIDE_TYPE_TAKE_PICTURE_SETTING2.
     */
    public void setTargetTagView(View targetShutterView) {
        this.targetTagView = targetShutterView;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }


}
