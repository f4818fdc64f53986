/*
 * Builds a popup that shows a group ListView and a child ListView below an anchor view, each
 * backed by an EasyAdapter over a list this class keeps. Callers fill the group and child lists
 * with the add and remove methods, then redraw with the notify methods, because changing the lists
 * does not refresh the adapters. show() makes the popup as wide as the screen and as tall as the
 * space from the anchor's bottom to the screen's bottom. It also picks an entry animation from the
 * anchor's horizontal position and places the window one pixel below the anchor. On dismissal, the
 * linked ExpandTabView resets its current tab before the caller's listener runs.
 */
package com.brarara.wcs.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.PopUpChildrenItemViewHolder;
import com.brarara.wcs.adapter.holder.PopUpGroupItemViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Popup window showing a group list and an optional child list below an anchor view.
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
    private static String TAG = "QuickAction";
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    private View mRootView;
    private ImageView mArrowUp;
    private LayoutInflater mInflater;
    private View mContainer;
    private OnDismissListener mDismissListener;
    /**
     * Cleared on every show(); onDismiss forwards to the caller's listener only while this is
     * false.
     */
    private boolean mDidAction;
    /**
     * One of the ANIM_ constants, or any other value, which setAnimationStyle passes straight to
     * the window as a style resource id.
     */
    private int mAnimStyle;
    public static final int VERTICAL = 1;

    // 弹出窗口容器
    private ListView lviGroup;
    private EasyAdapter<JsonObject> lviGroupAdapter;
    // 弹出的子菜单容器
    private ListView lviChildren;
    private EasyAdapter<JsonObject> lviChildrenAdapter;

    /**
     * When false, show() hides lviChildren.
     */
    private boolean isSecondaryMenu;

    /**
     * Its context must be an Activity, because show() casts it to read the content view's top; it
     * is also told to reset its current tab on each dismissal.
     */
    private ExpandTabView mExpandTabView;

    private ArrayList<JsonObject> groups;
    private ArrayList<JsonObject> children;
    /**
     * Maps a group index to that group's children; in this class only key 0 is read, by
     * setChildrenSparseArr.
     */
    private SparseArray<ArrayList<JsonObject>> childrenSparseArr;

    public QuickAction(Context context, ExpandTabView expandTabView) {
        super(context);
        init(context, expandTabView);
    }

    /**
     * Order matters here: the lists must exist before the adapters wrap them, and the adapters and
     * mInflater must exist before setRootViewId, which inflates the layout and attaches the
     * adapters to the ListViews.
     */
    private void init(Context context, ExpandTabView expandTabView) {
        mExpandTabView = expandTabView;

        groups = new ArrayList<>();
        children = new ArrayList<>();
        childrenSparseArr = new SparseArray<>();

        isSecondaryMenu = false;

        lviGroupAdapter = new EasyAdapter<>(context, PopUpGroupItemViewHolder.class, groups);
        lviChildrenAdapter = new EasyAdapter<>(context, PopUpChildrenItemViewHolder.class,
                children);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setRootViewId(R.layout.popup_window_view);

        mAnimStyle = ANIM_AUTO;

        // Passes this object, which implements PopupWindow.OnDismissListener, to the inherited
        // setter, so that onDismiss below is called when the window closes.
        this.setOnDismissListener(this);
    }

    /**
     * Add groups.
     *
     * @param Headgroups groups to add
     */
    public void addGroups(ArrayList<JsonObject> Headgroups) {
        // Appends to the list the group adapter was built on and keeps duplicates; nothing is
        // redrawn until groupNotifyDataSetChanged or notifyDataSetChanged is called.
        groups.addAll(Headgroups);
    }

    /**
     * Add a group.
     *
     * @param  group the group to add
     */
    public void addTab(JsonObject group) {
        groups.add(group);
    }

    /**
     * 删除tabHead
     *
     * @param group qualified group
     */
    public void removeTab(JsonObject group) {
        // Removes the first element equal to group under JsonObject.equals, and does nothing if no
        // element matches.
        groups.remove(group);
    }

    public void clearChildren() {
        children.clear();
    }
    public void addChildern(ArrayList<JsonObject> list) {
        // Replaces rather than appends: the old rows are dropped first.
        children.clear();
        children.addAll(list);
    }

    /**
     * 清空groups.
     */
    public void cleanAllGroup() {
         groups.clear();
    }

    /**
     * set childs according to groups index.
     *
     * @param childrenSparseArr key groups level ; value chlild
     */
    public void setChildrenSparseArr(
            SparseArray<ArrayList<JsonObject>> childrenSparseArr) {
        // The map is kept by reference, so putChildren, removeChildrenAt and cleanAllChildren
        // later act on the caller's own SparseArray.
        this.childrenSparseArr = childrenSparseArr;

        // Appends group 0's children to the current child rows without clearing them first; if
        // group 0 has no entry, a single empty JsonObject row is appended instead.
        if (this.childrenSparseArr.get(0) != null)
            children.addAll(this.childrenSparseArr.get(0));
        else
            children.add(new JsonObject());
    }

    /**
     * Put children for a group.
     *
     * @param group qualified groups index
     * @param child qualified childs
     */
    public void putChildren(Integer group, ArrayList<JsonObject> child) {
        // Changes only the map; the child rows on screen stay as they are.
        this.childrenSparseArr.put(group, child);
    }

    /**
     * Remove children of a group.
     *
     * @param groupIndex qualified groups index
     */
    public void removeChildrenAt(int groupIndex) {
        this.childrenSparseArr.delete(groupIndex);
    }

    /**
     * 清空全部 children
     */
    public void cleanAllChildren() {
        this.childrenSparseArr.clear();
    }

    /**
     * 刷新 group、child 全部
     */
    public void notifyDataSetChanged() {
        lviGroupAdapter.notifyDataSetChanged();
        lviChildrenAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新 group
     */
    public void groupNotifyDataSetChanged() {
        lviGroupAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新 child
     */
    public void childNotifyDataSetChanged() {
        lviChildrenAdapter.notifyDataSetChanged();
    }

    /**
     * setSelection of ListView
     *
     * @param gPosition qualified group index
     */
    public void setSelection(int gPosition) {
        this.lviGroup.setSelection(gPosition);
    }

    /**
     * setSelection of ListView
     *
     * @param gPosition qualified group index
     * @param cPosition qualified child index
     */
    public void setSelection(int gPosition, int cPosition) {
        this.lviGroup.setSelection(gPosition);
        this.lviChildren.setSelection(cPosition);
    }

    /**
     * Set root view.
     *
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
        // Calling this again builds a fresh view tree, re-attaches the same adapters and replaces
        // the popup's content; mInflater must already be set.
        mRootView = mInflater.inflate(id, null);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mContainer = mRootView.findViewById(R.id.container);

        lviGroup = (ListView) mRootView.findViewById(R.id.lvi_group);
        lviChildren = (ListView) mRootView.findViewById(R.id.lvi_children);

        lviGroup.setAdapter(lviGroupAdapter);
        lviChildren.setAdapter(lviChildrenAdapter);

        // These sizes are overwritten in show() with the screen width and the computed height.
        mRootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);

        // A tap on the root area that is not consumed by a list row dismisses the popup.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
    }

    /**
     * Set animation style
     *
     * @param mAnimStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int mAnimStyle) {
        this.mAnimStyle = mAnimStyle;
    }

    /**
     * Show quickaction popup below the anchor view.
     *
     */
    public void show(View anchor) {
        preShow();

        mDidAction = false;

        int xPos, yPos;

        // Despite the name, this is the top of the activity's content view within its window; it
        // is used to detect an anchor that sits above the content area.
        final int statusBarHeight = ((Activity)mExpandTabView.getContext())
                .getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // By default the popup starts at the anchor's bottom edge.
        yPos = anchorRect.bottom;
        // Measuring here gives mArrowUp a measured width, which setAnimationStyle needs to place
        // the arrow.
        mRootView.measure(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        int rootWidth;
        int screenHeight;

        Display display = mWindowManager.getDefaultDisplay();
        // Display.getSize exists only from API 13; older devices use the deprecated getWidth and
        // getHeight.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {

            Point point = new Point();

            display.getSize(point);
            rootWidth = point.x;

            screenHeight = point.y;
        } else{

            rootWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // Popup height: from below the anchor down to the bottom of the screen
        int rootHeight = screenHeight - yPos;
        Logger.i(location[1] + "    (location[1]");
        Logger.i(yPos + "     yPos");
        // When the anchor's top is above the content top, the height becomes the screen height
        // minus the content top minus twice the anchor height; for example, a screen of 1920, a
        // content top of 72 and an anchor of 100 give 1920 - 72 - 200 = 1648.
        if (location[1] < statusBarHeight) {
            Logger.i("" + screenHeight);
            Logger
                    .i(""
                            + ((Activity) mExpandTabView.getContext())
                            .getWindow()
                            .findViewById(Window.ID_ANDROID_CONTENT).getTop());
            Logger.i("" + anchor.getHeight());
            rootHeight = screenHeight
                    - ((Activity) mExpandTabView.getContext()).getWindow()
                    .findViewById(Window.ID_ANDROID_CONTENT)
                    .getTop() - (anchor.getHeight() * 2);
        }

        // Changes the root's existing layout params in place.
        ViewGroup.LayoutParams layoutParams_root = mRootView.getLayoutParams();
        layoutParams_root.height = rootHeight;
        layoutParams_root.width = rootWidth;
        mWindow.setHeight(rootHeight - 1);

        // This only hides the child list; no method in this class makes it visible again.
        if(!isSecondaryMenu)
            lviChildren.setVisibility(View.GONE);

        xPos = anchorRect.centerX();

        Log.i(TAG, "  anchorRect.centerX()   "+anchorRect.centerX());
        // onTop is always true here, so only the PopUpMenu animation styles are chosen.
        setAnimationStyle(rootWidth,  anchorRect.centerX(), true);
        Log.i(TAG, " location[1]   "+location[1]+"   statusBarHeight "+statusBarHeight);
        // Same content-top test as above; in that case y is measured from the content top plus the
        // anchor height and a fixed offset, not from the anchor's screen bottom.
        if (location[1] < statusBarHeight) {
            yPos = ((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() + anchor.getHeight()+51;
            Log.i(TAG, "  Window.ID_ANDROID_CONTENT   "+((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop());
            Log.i(TAG, "   anchor.getHeight()   "+anchor.getHeight());
        }
        Log.i(TAG, "sPos  "+0+"  yPos   "+yPos+"");
        // x is 0 because the popup spans the screen width; for example, an anchor bottom of 300 on
        // a 1920 screen gives a window top of 301 and a height of 1619, which together reach 1920.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos + 1);
        mWindow.update();
    }

    /**
     * Set animation style
     *
     * @param screenWidht     screen width
     * @param upAlignAnchor showing the main pop,the pop and the button align .
     * @param onTop         at top
     */
    private void setAnimationStyle(int screenWidht, int upAlignAnchor,
                                   boolean onTop) {
        // arrowPos is the left edge the arrow would have if centred on the anchor; for example, an
        // anchor centre of 540 and an arrow 40 pixels wide give 520.
        int arrowPos = upAlignAnchor - mArrowUp.getMeasuredWidth() / 2;

        switch (mAnimStyle) {
            case ANIM_GROW_FROM_LEFT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_GROW_FROM_CENTER:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;

            case ANIM_REFLECT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                        : R.style.Animations_PopDownMenu_Reflect);
                break;

            // On a 1080-pixel screen the quarter is 270: arrowPos 200 picks Left, 520 picks Center
            // and 900 picks Right; 810 also goes Right, because the middle test excludes its upper
            // bound.
            case ANIM_AUTO:
                if (arrowPos <= screenWidht / 4) {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidht / 4
                        && arrowPos < 3 * (screenWidht / 4)) {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
                }

                break;

            // Any other value is used as an animation style resource id as it stands.
            default:
                mWindow.setAnimationStyle(mAnimStyle);
                break;
        }
    }

    /**
     * Show arrow
     *
     * @param whichArrow flag of the select arrow
     * @param requestedX distance from left screen
     */
    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = mArrowUp;
        final int arrowWidth = mArrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // Centres the arrow on requestedX; for example, requestedX 300 with an arrow 40 pixels
        // wide gives a left margin of 280.
        param.leftMargin = requestedX - arrowWidth / 2;
        showArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener . listener called onDismiss.
     */
    public void setOnDismissListener(QuickAction.OnDismissListener listener) {
        // Registers this object with the window again before storing the caller's listener, so the
        // internal onDismiss runs on dismissal and then forwards to the caller.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Listener for item click
     *
     * @param listener qualified OnItemClickListener
     */
    public void setOnGroupItemClickListener(
            AdapterView.OnItemClickListener listener) {
        this.lviGroup.setOnItemClickListener(listener);
    }

    /**
     * Listener for item click
     *
     * @param listener qualified OnItemClickListener
     */
    public void setOnChildItemClickListener(
            AdapterView.OnItemClickListener listener) {
        this.lviChildren.setOnItemClickListener(listener);
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, before the caller's listener.
        mExpandTabView.resetCurrentTab();

        // mDidAction is reset in show() and not set to true anywhere in this class, so a listener
        // that has been set is called on each dismissal.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Read by show(); set it before calling show() so the child list is not hidden.
     */
    public void setSecondaryMenu(boolean secondary){
        isSecondaryMenu = secondary;
    }
}
