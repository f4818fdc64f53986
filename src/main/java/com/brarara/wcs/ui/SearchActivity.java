/*
 * Runs the search entry screen: a search box placed in the action bar, a grid of hot keywords
 * fetched page by page from TagService, and a list of past searches read from one of two SQLite
 * history tables. Launch extras (tagId, projectId, sorting, searchType, globalSearch) set the
 * hint, pick the history table and decide which result screen a query opens. Typed queries, taps
 * on history or hot keywords, and QR scans all end in searchTask or the scan dispatcher, which
 * pass the keyword and filters on as Params. Views must be bound by ButterKnife before listeners
 * are set, and history is reloaded on every resume.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.HotKeywordsViewHolder;
import com.brarara.wcs.adapter.holder.SearchHistoryListViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class SearchActivity extends BaseWebViewActivity  implements View.OnClickListener {

    /**
     * Refresh button that requests the next page of hot keywords; it spins from the click until
     * the request succeeds or fails.
     */
    @BindView(R.id.btn_refresh)
    ImageButton btnNextPage;
    /**
     * edtInput lives inside editView, which is inflated in code and set as the action bar custom
     * view, so it is looked up by hand rather than bound by ButterKnife.
     */
    private EditText edtInput ;            //搜索编辑框
    private View editView;
    @BindView(R.id.grdv_keywords)
    GridView grdVKeywords;
    @BindView(R.id.layout_hotsearch)
    LinearLayout layoutHotsearch;
    @BindView(R.id.frmlayout_hot_keywords)
    FrameLayout layoutKeywords;
    @BindView(R.id.searchHeaderLayout)
    View layoutSearchHeader;
    @BindView(R.id.lsv_search_data)
    ListView lsvData;
    @BindView(R.id.txtV_title_history)
    TextView txtVTitleHistory;
    @BindView(R.id.btn_deleteHistory)
    ImageButton btn_deleteHistory;
    @BindView(R.id.frontDivider)
    View frontDivider;
    @BindView(R.id.behindDivider)
    View  behindDivider;

    /**
     * The clear icon is shown at the input's right end only while it has text; the search icon
     * stays on the left.
     */
    @BindDrawable(R.drawable.icon_clear)
    Drawable drawableClear;
    @BindDrawable(R.drawable.ic_search_normal)
    Drawable drawableLeft;

    /**
     * The lists are shared with their adapters, so they are changed in place and then followed by
     * notifyDataSetChanged or setAdapter, never replaced.
     */
    private EasyAdapter<String>        searchHistoryAdapter;               //搜索历史
    private ArrayList<String>      searchHistoryDataList;
    private EasyAdapter<JsonObject>    hotKeyWordsAdapter;                    //搜索热词
    private ArrayList<JsonObject>  hotKeywordsDataList;

    /**
     * totalNum is the keyword count reported by the server; curPage is the last page requested and
     * starts at 0, so the first request asks for page 1.
     */
    private int                  totalNum;
    private int                  curPage;
    /**
     * -1 means no value was passed; all four are overwritten in onCreateHandledException from
     * extras that also default to -1, so searchType's initial 1 is replaced.
     */
    private long                 projectId     =    -1;
    private long                 tagId         =    -1;
    private int                  sortType      =    -1;
    private int                  searchType    =    1;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        setContentView(R.layout.activity_search);
        // Binding must come before setListener and the adapter setup below, which use the bound
        // views.
        ButterKnife.bind(this);

        //  自定义EditView（search)
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        edtInput = getView(editView, R.id.edtTxt_search);

        tagId       = getLongExtra("tagId", -1);
        projectId   = getLongExtra("projectId", -1);
        sortType    = getIntegerExtra("sorting", -1);
        searchType  = getIntegerExtra("searchType", -1);
        // globalSearch picks the hint; a value other than the five checked leaves the hint from
        // the layout.
        String temp = getStringExtra("globalSearch","all");

       if(temp.equals("project")){
            edtInput.setHint(getResources().getString(R.string.msg_search_project));
        }else if(temp.equals("projects")){
            edtInput.setHint(getResources().getString(R.string.msg_search_category));
       }else if(temp.equals("assigned")){
            edtInput.setHint(getResources().getString(R.string.msg_search_agg));
       }else if(temp.equals("working")){
            edtInput.setHint(getResources().getString(R.string.msg_search_sorking));
        }
        if(temp.equals("all")){
            edtInput.setHint(getResources().getString(R.string.search_hint));
        }
        setListener();

        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        searchHistoryDataList = new ArrayList<>();
        hotKeywordsDataList = new ArrayList<>();

        searchHistoryAdapter = new EasyAdapter<>(this, SearchHistoryListViewHolder.class, searchHistoryDataList);
        hotKeyWordsAdapter = new EasyAdapter<>(this, HotKeywordsViewHolder.class, hotKeywordsDataList);

        // Only the history list gets its adapter here; the hot keyword grid receives its adapter
        // after the first page arrives, in fillDataForGridView.
        lsvData.setAdapter(searchHistoryAdapter);

        edtInput.requestFocus();
        ActivityUtility.showSoftInput(this, edtInput);

        // With a projectId the hot keyword header and grid are hidden and never fetched; -2, like
        // -1, still shows and fetches them.
        if (projectId != -1L) {
            layoutSearchHeader.setVisibility(View.GONE);
            layoutKeywords.setVisibility(View.GONE);
        }else{
            getHotKeywords();                               // 获取热门关键词
            layoutSearchHeader.setVisibility(View.VISIBLE);
            layoutKeywords.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows searches recorded before leaving for a result screen;
        // onResume follows onCreate, so the adapter already exists.
        getSearchHistory();                                 //更新搜索历史
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        edtInput.addTextChangedListener(watcher);
        edtInput.setOnTouchListener(clear_OnTouch);
        btnNextPage.setOnClickListener(this);
        btn_deleteHistory.setOnClickListener(this);

        grdVKeywords.setOnItemClickListener(onKeywordClickListener);

        // Submits on the IME search action or an Enter key event; every editor action is reported
        // as handled, since search() and the else branch both return true.
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    return search();
                } else {
                    return true;
                }
            }
        });

        // History taps pass true, so the keyword is searched without being inserted into history
        // again.
        lsvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                searchTask(true, searchHistoryDataList.get(position));
            }
        });

        if( SystemService.getInstance().isChinaEdition() ){
            //显示新人导航
            GuidePageManager.showGuideView(this , null,  null , 200 , GuidePageTipsView.GUIDE_TYPE_SEARCH  );
        }
    }

    /**
     * 删除搜索历史
     */
    private void removeSearchHistory(){
        // searchType != -1 selects the assign history table, the same choice made in
        // getSearchHistory and searchTask, so clearing, reading and writing hit one table.
        if( searchType != -1 ){
            SearchAssignHistoryTable.getInstance().removeAllHistoryRecords();
        }else {
            SearchHistoryTable.getInstance().removeAllHistoryRecords();
        }
        searchHistoryDataList.clear();
        searchHistoryAdapter.notifyDataSetChanged();

        // The list was just cleared, so this takes the else branch and hides the history title,
        // delete button and dividers.
        if(searchHistoryDataList.size() > 0 ){
            txtVTitleHistory.setVisibility(View.VISIBLE);
            btn_deleteHistory.setVisibility(View.VISIBLE);
            frontDivider.setVisibility(View.VISIBLE);
            behindDivider.setVisibility(View.VISIBLE);
        }else{
            txtVTitleHistory.setVisibility(View.INVISIBLE);
            btn_deleteHistory.setVisibility(View.INVISIBLE);
            frontDivider.setVisibility(View.GONE);
            behindDivider.setVisibility(View.GONE);
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable)) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableClear, null);
            } else {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    };

    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release within 38 pixels of the right edge counts as a tap on the clear icon:
                // for a 400 px wide field, x must exceed 362. It acts only when there is text,
                // since the icon is shown only then.
                if ((int) event.getX() > view.getWidth() - 38 && !TextUtils.isEmpty(edtInput.getText())) {
                    edtInput.setText("");

                    int inputType = edtInput.getInputType();
                    // The touch is forwarded to the EditText while its input type is TYPE_NULL,
                    // and the saved type is restored right after.
                    edtInput.setInputType(InputType.TYPE_NULL);
                    edtInput.onTouchEvent(event);

                    //then restore the normal input type
                    edtInput.setInputType(inputType);
                    // Returning true consumes the clearing tap; every other touch returns false
                    // and reaches the EditText normally.
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_map).setVisible(false);
        menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ActivityUtility.closeSoftInput(SearchActivity.this, edtInput);
                // The scanner receives the current filters; request code 7 is matched in
                // onActivityResult. searchType is sent as 1 whenever any searchType was given.
                Params params = new Params();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId", projectId);
                if(searchType != -1) {
                    params.put("searchType", 1);
                }
                Intent intent = new Intent(SearchActivity.this, WcsQrCodeActivity.class);
                ActivityUtility.switchTo(SearchActivity.this , intent , params , 7);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            ActivityUtility.closeSoftInput(SearchActivity.this, edtInput);
            ActivityUtility.finish(this);
        }

        // Returns true for every item, so selection is never passed on to further handlers.
        return true;
    }

    private boolean search(){
        // Trimming makes a query of only spaces count as empty, which shows a toast instead of
        // searching.
        String edtTrim = edtInput.getText().toString().trim();

        if( StringUtils.isEmpty(edtTrim) ){
            Toast.makeText(this, getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT).show();
        }else{
            return searchTask(false, edtTrim);
        }
        return true;
    }

    /**
     * isSelHotWords true skips writing history: typed queries and hot keyword taps pass false and
     * are recorded, history taps pass true. Every path returns true.
     */
    private boolean searchTask(boolean isSelHotWords, String searchKeyword){

        if(!isSelHotWords) {
            if( searchType != -1 ){
                SearchAssignHistoryTable.getInstance().insertSearchRecord(searchKeyword);
            }else{
                SearchHistoryTable.getInstance().insertSearchRecord(searchKeyword);
            }
        }

        Params params = new Params();
        params.put("keyword", searchKeyword);
        params.put("tagId", tagId);
        params.put("sorting", sortType);
        params.put("projectId", projectId);
        // tagId -2 also sends searchType 1 to the result screen.
        if(tagId == -2L){
            params.put("searchType", 1);
        }

        // projectId -1 or -2 is a global search: "working" mode closes the keyboard and opens
        // SearchWorkingActivity, other modes open SearchResultActivity. Any other projectId opens
        // the project-scoped result screen.
        if(-1L == projectId || -2L == projectId){
            String temp = getStringExtra("globalSearch","all");
            if(temp.equals("working")){
                ActivityUtility.closeSoftInput(this , edtInput);
                ActivityUtility.switchTo(SearchActivity.this, SearchWorkingActivity.class, params);
                return true;
            }

            ActivityUtility.switchTo(SearchActivity.this, SearchResultActivity.class, params);
            return true;
        }

        params.put("projectId", projectId);
        ActivityUtility.closeSoftInput(SearchActivity.this , edtInput);
        ActivityUtility.switchTo(SearchActivity.this, ProjectSearchResultActivity.class, params);
        return true;
    }

    @Override
    protected void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    /**
     * 网络请求，拉取热门关键词数据
     */
    private void getHotKeywords(){

        // The progress view covers the keyword area until the success or error handler hides it.
        showProgressView(layoutKeywords);

        Map<String , Object> params = new HashMap<>();
        // Pre-increment makes curPage the page being requested; 9 keywords per page fill three
        // rows of the three-column grid.
        params.put("page",++curPage);
        params.put("count",9);

        if( -1 != tagId ){
            params.put("tagId" , tagId);
        }

        // The request runs on the io scheduler; success and error handling run on the main thread,
        // where views and curPage are changed.
        TagService.getInstance().getTopKeywordsV2(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull final Throwable throwable) throws Exception {
                        btnNextPage.clearAnimation();
                        hideProgressView(layoutKeywords);
                        // Rolls curPage back so the next refresh asks for the same page again.
                        curPage--;
                    }
                })
                .subscribe(new WcsSubscriber(this){
                    @Override
                    public void success(JsonObject topKeywords) {
                        // Cleared first so each page replaces the previous one rather than
                        // appending to it.
                        hotKeywordsDataList.clear();
                        // The refresh spin started in onClick is stopped here when a page
                        // arrives, and in doOnError when the request fails.
                        btnNextPage.clearAnimation();
                        parseHotKeywords(topKeywords);
                        fillDataForGridView();
                        hideProgressView(layoutKeywords);
                    }

                    private void parseHotKeywords(JsonObject topKeywords){
                        JsonArray jsonKeywords =  JsonUtil.jsonElementToArray(topKeywords.get("topKeywords"));
                        // totalNum feeds the wrap-around check in onClick.
                        totalNum = JsonUtil.jsonElementToInteger(topKeywords.get("totalNum"));
                        if(jsonKeywords != null) {
                            int len = jsonKeywords.size();
                            for(int i =0; i < len; i++) {
                                hotKeywordsDataList.add(jsonKeywords.get(i).getAsJsonObject());
                            }
                        }else{
                            // When topKeywords is not an array, the hot search header is hidden
                            // and the list stays empty.
                            layoutSearchHeader.setVisibility(View.GONE);
                        }
                    }

                    /**
                     * 初始化热词表格布局：<br/>
                     * 1）根据热词数量动态加载布局；<br/>
                     * 2）定义表格中的item高度及间距；<br/>
                     */
                    private void fillDataForGridView(){
                        int trimLen = hotKeywordsDataList.size();
                        // Row count is the ceiling of size / 3: 9 keywords give 3 rows, 7 give 2 +
                        // 1 = 3, 4 give 2.
                        int rowNum = trimLen % 3 == 0 ? (trimLen / 3) : (trimLen / 3) + 1;

                        int itemHeight = ResourceReader.readDimen(SearchActivity.this, R.dimen.city_hot_item_height);
                        int spacing = DensityUtils.dipTopx(SearchActivity.this, 10);
                        // The grid gets an exact height of all rows plus one spacing between each
                        // pair: 3 rows of height h with spacing s give 3h + 2s.
                        int gridHeight = itemHeight * rowNum + spacing * (rowNum - 1);

                        grdVKeywords.setVerticalSpacing(spacing);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gridHeight);
                        grdVKeywords.setLayoutParams(params);
                        // Setting the adapter after the list is filled also makes the grid show
                        // the new page.
                        grdVKeywords.setAdapter(hotKeyWordsAdapter);
                    }

                });
    }

    /**
     * 从数据库获取  搜索历史
     */
    private void getSearchHistory(){

        searchHistoryDataList.clear();

        if(  searchType != -1 ){
            searchHistoryDataList.addAll(SearchAssignHistoryTable.getInstance().getHistoryRecords());
        }else{
            searchHistoryDataList.addAll(SearchHistoryTable.getInstance().getHistoryRecords());
        }

        searchHistoryAdapter.notifyDataSetChanged();

        if(searchHistoryDataList.size() > 0 ){
            txtVTitleHistory.setVisibility(View.VISIBLE);
            btn_deleteHistory.setVisibility(View.VISIBLE);
            frontDivider.setVisibility(View.VISIBLE);
            behindDivider.setVisibility(View.VISIBLE);
        }else{
            txtVTitleHistory.setVisibility(View.INVISIBLE);
            btn_deleteHistory.setVisibility(View.GONE);
            frontDivider.setVisibility(View.GONE);
            behindDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_deleteHistory:
                 removeSearchHistory();
                break;
            case R.id.btn_refresh:
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_refresh);
                animation.setInterpolator(new LinearInterpolator());
                btnNextPage.startAnimation(animation);

                // Wraps to the first page once the requested pages cover totalNum: with totalNum
                // 20, curPage 3 gives 27 >= 20, so curPage resets to 0 and page 1 is requested;
                // curPage 2 gives 18 < 20, so page 3 is requested.
                if(  curPage * 9 >= totalNum ){
                    curPage = 0;
                }
                getHotKeywords();
                break;
        }
    }

    private AdapterView.OnItemClickListener onKeywordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The keyword text comes from the object's "keyword" field; passing false records it
            // in history.
            JsonObject keyword =  hotKeywordsDataList.get(i);
            String mKeywordStr = JsonUtil.jsonElementToString(keyword.get("keyword"));
            searchTask(false , mKeywordStr);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理二维码扫描结果
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("scanQrCodeResult");
            Params params = new Params();
            params.put("keyword", result);
            params.put("tagId", tagId);

            if(searchType != -1){
                params.put("searchType", 1);
            }

            // An empty or missing scan result is ignored; otherwise the dispatcher chooses what to
            // open from the scanned text and the filters.
            if( StringUtils.isNotEmpty(result) ){
                ActivityUtility.dispatcherAfterScanCode(SearchActivity.this, result, params);
            }
        }
    }
}
