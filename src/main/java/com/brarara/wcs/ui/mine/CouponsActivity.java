/*
 * Shows a paged list of coupons that are either valid or historical, chosen by the "searchType"
 * extra. The valid view shows a button that starts another instance of this activity in history
 * mode; the history view hides that button. Pages of 8 are requested using a page counter.
 * onResume and pull-down reset the counter to 0, so the next fetch loads page 1 and replaces the
 * list. Pull-up appends the next page until curPage*8 reaches totalNum from the last response.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.CouponsViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class CouponsActivity extends BaseWebViewActivity implements View.OnClickListener{
	@BindView(R.id.lv_couPons) PullToRefreshListView lv_couPons;//数据展示
	@BindView(R.id.layout_data) FrameLayout layout_data;
	@BindView(R.id.btn_historyCoupons) Button btn_historyCoupons;
	@BindView(R.id.layout_btn) LinearLayout layout_btn;
	private ArrayList<JsonObject> dataList;
	private EasyAdapter<JsonObject> dataAdapter;
	public static final int SEARCH_TYPE_VALID = 1;
	public static final int SEARCH_TYPE_INVALID = 2;
	/**
	 * Defaults to the valid listing; onCreate overwrites it from the intent extra, again falling
	 * back to SEARCH_TYPE_VALID.
	 */
	int searchType = SEARCH_TYPE_VALID;
	/**
	 * Number of the last page requested, where 0 means nothing is loaded yet; getDatas increments
	 * it before each request.
	 */
	private int curPage = 0;
	/**
	 * Total coupon count reported by the most recent response, used to decide whether pull-up has
	 * more pages.
	 */
	private int totalNum = 0;
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_juanbao);
		ButterKnife.bind(this);
		searchType = getIntegerExtra("searchType", SEARCH_TYPE_VALID);
		initAllDatas();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, reloads from page 1, so coming
		// back from another screen shows fresh data.
		curPage = 0;
		getDatas();
	}

	private void initAllDatas(){
		if(searchType == SEARCH_TYPE_VALID){
			setTitle(ResourceReader.readString(this, R.string.my_coupons));
			btn_historyCoupons.setVisibility(View.VISIBLE);
		}else{
			setTitle(ResourceReader.readString(this, R.string.my_coupons_history));
			btn_historyCoupons.setVisibility(View.GONE);
		}
		dataList = new ArrayList<JsonObject>();
		dataAdapter = new EasyAdapter<JsonObject>(this, CouponsViewHolder.class, dataList);

		lv_couPons.setAdapter(dataAdapter);
	}

	private void setListener(){
		btn_historyCoupons.setOnClickListener(this);
		// Coupons have no tap action.
		lv_couPons.setOnItemClickListener(null);
		lv_couPons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 0;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(CouponsActivity.this, R.string.pull_to_refresh_pullup_label));
				// With totalNum 20: after pages 1 and 2, curPage is 2 and 16 < 20, so page 3
				// loads. After page 3, 24 ≥ 20, so the pull ends with a no-more-data toast.
				if (curPage * 8 < totalNum) {
					getDatas();
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(CouponsActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_historyCoupons:
				Params params = new Params();
				params.put("searchType", SEARCH_TYPE_INVALID);
				// History mode is a separate activity instance with SEARCH_TYPE_INVALID, whose own
				// init hides this button.
				ActivityUtility.switchTo(this, CouponsActivity.class, params);
				break;
			default:
				break;
		}
	}

	private void getDatas(){
		Map<String, Object> queryParameters = new HashMap<>();
		// pageIndex captures this request's page so the callback knows whether it is handling page
		// 1, even if curPage changes before the response arrives.
		int pageIndex = ++curPage;
		queryParameters.put("page",pageIndex);
		queryParameters.put("count", 8);
		queryParameters.put("searchType", searchType);
		UserService.getInstance()
				.getCouponsV2(queryParameters)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(e->{
					// Undoing the increment means the next pull asks for the same page again
					// instead of skipping it.
					curPage--;
					lv_couPons.onRefreshComplete();
				})
				.subscribe(
						new WcsSubscriber(CouponsActivity.this){
							@Override
							public void success(JsonObject result) {

								totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
								Log.i("ConponsActivity",""+ totalNum);
								Log.i("ConponsActivity","here is  the totalNum is here "+ totalNum);
								JsonArray coupons = result.getAsJsonArray("coupons");
								// Only the first page replaces the list; later pages append to it.
								if (pageIndex == 1) {
									dataList.clear();
								}
								if (coupons != null) {
									int length = coupons.size();
									for (int i = 0; i < length; i++) {
										JsonObject item = coupons.get(i).getAsJsonObject();
										dataList.add(item);
									}
								}
								setEmptyViewVisible(layout_data, dataList, 5);
								// dataList is the adapter's own list, so notifying is enough to
								// show the new rows.
								dataAdapter.notifyDataSetChanged();
								lv_couPons.onRefreshComplete();
								lv_couPons.setVisibility(View.VISIBLE);
								hideProgressView();
							}
						}
				);
	}
}
