/*
 * Lists stores so the user can move an assignment to a different store, either online or offline.
 * A "jsonObject" extra supplies assignmentId and projectId, and netFlag picks the mode. Online,
 * the list comes from TaskService and a tap sends changeStore; a status of 1 then opens the
 * answering screen. Offline, the list is read from the local file named projectId_cityId.json, and
 * a tap opens LocalTaskWorkingActivity and records the chosen store through UpdateOfflineData.
 * storeList is created in init and shared with the adapter, so init must run before fillData.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LocalchangeStoreViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class LocalChangeStoreActivity extends BaseWebViewActivity {

    @BindView(R.id.lstV_data)
    ListView pullToRefreshlsV;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    /**
     * Holds storeList by reference; LocalchangeStoreViewHolder renders each store row.
     */
    protected EasyAdapter<JsonObject> adapter;

    protected ArrayList<JsonObject> storeList;

    /**
     * Parsed form of questionJson; the raw string is passed on unchanged to the screens this one
     * opens.
     */
    private JsonObject jsonObject;
    private long assignmentId;
    private String questionJson;
    private int netFlag;// 在线（1）离线（0）
    private long projectId;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasks_changestore_local);
        ButterKnife.bind(this);

        // The "jsonObject" extra must parse to an object; a missing assignmentId or projectId goes
        // through JsonUtil's conversion.
        Intent myIntent = getIntent();
        questionJson = myIntent.getStringExtra("jsonObject");
        netFlag = myIntent.getIntExtra("netFlag", 0);
        jsonObject = JsonUtils.parseToJsonObject(questionJson);
        assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        projectId = JsonUtil.jsonElementToLong(jsonObject.get("projectId"));

        // Creates storeList first, because fillData hands it to the adapter.
        init();
        fillData();
    }

    private void fillData() {
        // The adapter is attached before loading, and each loader adds to storeList and then
        // notifies it.
        adapter = new EasyAdapter<>(this, LocalchangeStoreViewHolder.class, storeList);
        pullToRefreshlsV.setAdapter(adapter);
        if (netFlag == 1) {
            getNetStoreList();
        } else {
            getStoreList();
        }
        pullToRefreshlsV.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes storeList directly, since this ListView has no
                // header rows.
                long storeId = JsonUtil.jsonElementToLong(storeList.get(position).getAsJsonObject().get("storeId"));
                if (netFlag == 1) {
                    // Online mode waits for the server to confirm the change before leaving.
                    uploadStoreId(storeId);
                } else {
                    Intent intent = new Intent(LocalChangeStoreActivity.this, LocalTaskWorkingActivity.class);
                    intent.putExtra("jsonObject", questionJson.toString());
                    startActivity(intent);
                    // Runs after startActivity, storing the chosen storeId under the
                    // "offlineStoreChange" key for this assignment before finishing.
                    UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineStoreChange", storeId);
                    finish();
                }

            }
        });
    }

    /**
     * Looks for an "offlineStore" entry in the offline files directory and, if found, reads the
     * store file for this project and selected city, e.g. project 12 in city 3 gives "12_3.json".
     */
    private void getStoreList() {
        boolean flag = false;
        // 获取所有离线文件目录
        String[] offlineFiles = FileService.getInstance().getOfflineFilesDir().list();
        String[] storeSourseFiles = FileService.getInstance().getOfflineStoreSourceDir().list();
        for (String string : offlineFiles) {
            // Only the first "offlineStore" entry is handled; the break after the inner loop stops
            // the scan.
            if ("offlineStore".equals(string)) {
                for (String storeFileName : storeSourseFiles) {
                    String fileName = projectId + "_" + LocationService.getInstance().getSelectedCity().getCityId() + ".json";
                    String fileSourceDir = FileService.getInstance().getOfflineStoreSourceDir() + "/" + fileName;
                    // flag records whether the matching file was found; its "stores" array must
                    // exist or getAsJsonArray throws.
                    if (fileName.equals(storeFileName)) {
                        flag = true;
                        //获取商店的信息列表
                        String storeJson = OfflineUrl.readJson(fileSourceDir);
                        JsonObject jsonStoreInfo = JsonUtils.parseToJsonObject(storeJson);
                        JsonArray jsonStoreList = jsonStoreInfo.get("stores").getAsJsonArray();
                        for (JsonElement storeE : jsonStoreList) {
                            JsonObject store = JsonUtils.jsonElementToJsonObject(storeE);
                            storeList.add(store);
                        }
                    }
                }
                break;
            }
        }
        // Both branches end with the same empty-view call; only the found branch refreshes the
        // adapter and hides the progress view.
        if (!flag) {
            setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
        } else {
            adapter.notifyDataSetChanged();
            hideProgressView(layoutData);
            setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
        }
    }

    /**
     * A response with code 200 appends its "stores" entries; any response hides the progress view
     * and shows the empty message if storeList is still empty, and a failure shows the network
     * error message.
     */
    private void getNetStoreList() {
        TaskService.getInstance()
                .getOfflineStores(projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe(networkResult -> {
                    if (networkResult.getMeta().getCode() == 200) {
                        JsonObject storeInfo = networkResult.getData();

                        // A 200 response without a "stores" array leaves this null and makes the
                        // loop throw.
                        JsonArray jsonStoreList = storeInfo.getAsJsonArray("stores");
                        for (JsonElement storeE : jsonStoreList) {
                            JsonObject store = JsonUtils.jsonElementToJsonObject(storeE);
                            storeList.add(store);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    hideProgressView(layoutData);
                    if (storeList.size() == 0) {
                        setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.change_store_message));
                    }
                }, throwable -> {
                    hideProgressView(layoutData);
                    setEmptyViewVisible(layoutData, storeList, getResources().getString(R.string.msg_network_exception));
                });
    }

    /**
     * Sends the new store for this assignment; status 1 opens the answering screen for the task
     * built from jsonObject and finishes, another status or a failure shows the update_storeid
     * toast, and a non-200 code does nothing.
     */
    private void uploadStoreId(long storeId) {
        TaskService.getInstance()
                .changeStore(assignmentId, storeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe(networkResult -> {
                    if (networkResult.getMeta().getCode() == 200) {
                        JsonObject data = networkResult.getData();
                        int status = JsonUtil.jsonElementToInteger(data.get("status"));
                        if (status == 1) {
                            CommonSwitch.switchToAQActivity(LocalChangeStoreActivity.this, JsonObjToEntityUtils.getTask(jsonObject), jsonObject);
                            finish();
                        } else {
                            Toast.makeText(LocalChangeStoreActivity.this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, throwable -> Toast.makeText(LocalChangeStoreActivity.this, getResources().getString(R.string.update_storeid), Toast.LENGTH_SHORT).show());
    }

    /**
     * 初始化默认值
     */
    private void init() {
        storeList = new ArrayList<JsonObject>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 创建Option Menu的菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item opens LocalWorkingSearchActivity with the same question JSON, netFlag
        // and a switchFlag of 1; returning true keeps the menu shown.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem findPlace = menu.findItem(R.id.menu_item_search);
        findPlace.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                Intent intent = new Intent(LocalChangeStoreActivity.this, LocalWorkingSearchActivity.class);
                intent.putExtra("jsonObject", questionJson.toString());
                intent.putExtra("switchFlag", 1);
                intent.putExtra("netFlag", netFlag);
                startActivity(intent);
                return true;
            }
        });
        return true;
    }
}
