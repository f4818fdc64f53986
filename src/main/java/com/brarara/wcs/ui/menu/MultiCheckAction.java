/*
 * A popup window that shows a RecyclerView of JSON items through MultiCheckActionAdapter, along
 * with a select-all toggle button and a confirm button. Clicking an item, or toggling select-all,
 * passes the adapter's list of strings to an ActionUpData callback. Confirm calls upData and then
 * dismisses the popup. The callback has to be set with setActionUpData, and the buttons wired with
 * setOnClickListener(), before the user interacts, because neither step happens during
 * construction. show() places the popup across the full screen width just below the anchor and
 * stretches it toward the bottom of the screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.MultiCheckActionAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class MultiCheckAction extends PopupWindows implements PopupWindow.OnDismissListener {
	/**
	 * These constants select a style pair in setAnimationStyle. Any other value is passed on
	 * directly as a style resource id.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	public static final int VERTICAL = 1;
	private View mRootView;
	private ImageView mArrowUp;
	private LayoutInflater mInflater;
	private View mContainer;
	public MultiCheckActionAdapter lviChildrenAdapter;
	private RecyclerView lviChildren;
	@SuppressWarnings("unused")
	private ListView lviGroup;
	private Button allSelectButton;
	private Button confirmButton;
	private LinearLayoutManager mLayoutManager;
	private int mAnimStyle;
	@SuppressWarnings("unused")
	private PopupWindow.OnDismissListener mDismissListener;

	private static String TAG = "MultiQuickAction";

	private ExpandTabView mExpandTabView;
	private ArrayList<JsonObject> children;
	@SuppressWarnings("unused")
	private ArrayList<JsonObject> groups;
	@SuppressWarnings("unused")
	private SparseArray<ArrayList<JsonObject>> childrenSparseArr;

	public MultiCheckAction(Context context, ExpandTabView expandTabView) {
		super(context);
		init(context, expandTabView);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, ExpandTabView expandTabView) {
		mContext = context;
		mExpandTabView = expandTabView;
		children = new ArrayList<JsonObject>();
		// The adapter and inflater have to exist before setRootViewId, which inflates the layout
		// and attaches listeners to the adapter.
		lviChildrenAdapter = new MultiCheckActionAdapter(mContext, children);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(context, R.layout.popup_multi_check_view);
		mAnimStyle = ANIM_AUTO;
		setOnDismissListener(this);
	}

	@Override
	public void onDismiss() {
		dismiss();
	}

	/**
	 * @param id      The id of layout of popup window
	 */
	public void setRootViewId(Context context, int id) {

		// The layout is inflated with no parent, which is why its layout params are set explicitly
		// further down.
		mRootView = mInflater.inflate(id, null);
		mContainer = mRootView.findViewById(R.id.container);
		lviChildren = (RecyclerView) mRootView.findViewById(R.id.rv_list);
		allSelectButton = (Button) mRootView.findViewById(R.id.all_select_multi);
		confirmButton = (Button) mRootView.findViewById(R.id.confirm_multi);

		mLayoutManager = new LinearLayoutManager(context,
				RecyclerView.VERTICAL, false); // VERTICAL

		lviChildren.setLayoutManager(mLayoutManager);
		lviChildrenAdapter.setOnItemClickListener(new MultiCheckActionAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ArrayList<String> mTempCodeList) {
				// Forwards the adapter's list without checking for null, so actionUpData must
				// already be set.
				actionUpData.upProjectList(mTempCodeList);
			}
		});
		lviChildren.setAdapter(lviChildrenAdapter);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);

		// A tap on the root view that no child handles closes the popup.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The list is cleared and refilled rather than replaced, which keeps the same object that was
	 * handed to the adapter in init. No notify is issued here, so callers should follow with
	 * notifyDataSetChanged.
	 */
	public void addChildern(ArrayList<JsonObject> children) {
		this.children.clear();
		this.children.addAll(children);
		lviChildrenAdapter.selectAll();

	}

	/**
	 * notify the adapter notifyDataSetChanged
	 */
	public void notifyDataSetChanged() {
		lviChildrenAdapter.notifyDataSetChanged();
	}

	public void childNotifyDataSetChanged() {
		lviChildrenAdapter.notifyDataSetChanged();
	}

	/**
	 * animation style
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	public void show(View anchor) {
		preShow();

		int[] location = new int[2];
		// Top offset of the activity's content view. The anchor's context must be an Activity,
		// otherwise the cast throws.
		int statusBarHeight = ((Activity) mExpandTabView.getContext()).getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// Starts as the anchor's bottom edge on screen, and becomes the remaining screen height
		// below the anchor. For example, 1920 - 300 = 1620.
		int rootHeight = anchorRect.bottom;

		mRootView.measure(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int screenWidth;
		int screenHeight;
		Display display = mWindowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		rootHeight = screenHeight - rootHeight;
		// If the anchor sits above the content top, the height becomes screen minus content top
		// minus twice the anchor height. For example, 1920 - 72 - 2*100 = 1648.
		if (location[1] < statusBarHeight) {
			Logger.i(screenHeight + "");
			Logger.i(((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT)
					.getTop() + "");
			Logger.i(anchor.getHeight() + "");
			rootHeight = screenHeight
					- ((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT)
							.getTop()
					- anchor.getHeight() * 2;
		}

		ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
		layoutParams.height = rootHeight;
		layoutParams.width = screenWidth;
		int yPos;
		int xPos;
		// The window is one pixel shorter than the computed height.
		mWindow.setHeight(rootHeight - 1);

		Log.i(TAG, "  anchorRect.centerX()   " + anchorRect.centerX());
		// onTop is always true here, so only the PopUpMenu styles are ever applied.
		setAnimationStyle(screenWidth, anchorRect.centerX(), true);
		// Normally y is the anchor's bottom edge, and another 51 is added at show time. In the
		// above-content case y is content top + anchor height + 51, so with 72 and 100 the popup
		// is shown at 72 + 100 + 51 + 51 = 274.
		yPos = anchorRect.bottom;
		Log.i(TAG, " location[1]   " + location[1] + "   statusBarHeight " + statusBarHeight);
		if (location[1] < statusBarHeight) {
			yPos = ((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT)
					.getTop() + anchor.getHeight() + 51;
			Log.i(TAG, "  Window.ID_ANDROID_CONTENT   "
					+ ((Activity) mExpandTabView.getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT)
							.getTop());
			Log.i(TAG, "   anchor.getHeight()   " + anchor.getHeight());

		}

		// x is 0 and the width equals the screen width, so the popup spans the full screen.
		xPos = 0;
		Log.i(TAG, "sPos  " + xPos + "  yPos   " + yPos);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos + 51);
		mWindow.update();
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle(
					onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle(
					onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle(
					onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		case ANIM_REFLECT:
			mWindow.setAnimationStyle(
					onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;
		// AUTO uses the same styles as GROW_FROM_RIGHT.
		case ANIM_AUTO:
			mWindow.setAnimationStyle(
					onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
		default:
			mWindow.setAnimationStyle(mAnimStyle);
			break;
		}
	}

	/**
	 * Stays null until setActionUpData is called. Both button handlers and the item click use it
	 * without a check.
	 */
	private ActionUpData actionUpData;

	public void setActionUpData(ActionUpData actionUpData) {
		this.actionUpData = actionUpData;
	}

	public void selectAll() {
		Log.wtf("MultiCheck 1", "selectAll");
	}

	/**
	 * Must be called after construction to make the select-all and confirm buttons respond.
	 */
	public void setOnClickListener() {
		allSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current state is read from the button's label, which alternates between the
				// two string resources. A label that matches neither does nothing. Whichever list
				// the adapter returns is passed to the callback.
				if (allSelectButton.getText().equals(mContext.getResources().getString(R.string.all_select_multi_button))) {
					allSelectButton.setText(R.string.all_noselect_multi_button);
					actionUpData.upProjectList(lviChildrenAdapter.selectAll());

				} else if (allSelectButton.getText()
						.equals(mContext.getResources().getString(R.string.all_noselect_multi_button))) {
					allSelectButton.setText(R.string.all_select_multi_button);
					actionUpData.upProjectList(lviChildrenAdapter.neverAll());
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifies the callback before closing the popup.
				actionUpData.upData();
				onDismiss();
			}
		});
	}
}
