/*
 * Lets the user enter one profile value whose label comes from the "info" extra, and saves it only
 * when that label is the mail label. initAllDatas reads "info" and "seq" into fields and titles
 * the screen. The save menu item made in onCreateOptionsMenu checks the text, starts
 * executeSaveSelect and returns the typed value as the INPUT_EMAIL result before finishing.
 * executeSaveSelect wraps the value and seq in a profiles payload and reports the server's status
 * with a toast. Leaving by the home button or the device back key goes through back().
 */
package com.brarara.wcs.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class InputInfoActivity extends BaseWebViewActivity {

    @BindView(R.id.tv_info)
    TextView tv_info;

    @BindView(R.id.et_value)
    EditText et_value;

    private MenuItem item;
    /**
     * Label of the field being edited; besides the title, it decides in the save handler whether
     * the mail check and save run at all.
     */
    private String strInfo;
    /**
     * Profile slot sent as "seq" with the saved value; -1 when the starting intent has no "seq"
     * extra.
     */
    private int seq;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_account_inputinfo);
        ButterKnife.bind(this);
        initAllDatas();
    }


    private void initAllDatas() {
        strInfo = getStringExtra("info");
        seq = getIntegerExtra("seq", -1);

        // The title is the input prefix string followed directly by the label, so any spacing
        // between them must be part of the prefix resource.
        setTitle(getResources().getString(R.string.reg_input) + strInfo);
        tv_info.setText(strInfo + ":");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        MenuItem item = menu.findItem(R.id.menuItem);
        item.setIcon(ResourceReader.readDrawable(InputInfoActivity.this, R.drawable.ic_menu_save));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clickedItem) {
                Intent data = new Intent();
                // Empty text keeps the screen open with nothing saved; returning true marks the
                // click as handled.
                if (StringUtils.isEmpty(et_value.getText().toString())) return true;

                // Only the mail label is validated and saved; any other label skips to finish
                // without saving or setting a result here.
                if (strInfo.equals(getResources().getString(R.string.msg_user_mail))) {
                    if (!StringUtil.isEmail(et_value.getText().toString().trim())) {
                        SuperToast.create(InputInfoActivity.this, getResources().getString(R.string.msg_toast_mail), 2000).show();
                        return true;
                    } else {
                        // The request runs asynchronously, so the result and finish below happen
                        // before the server answers; its toast shows later.
                        executeSaveSelect(-1, et_value.getText().toString().trim());
                        data.putExtra("input_value", et_value.getText().toString().trim());
                        setResult(MyInfoActivity.INPUT_EMAIL, data);   //发送数据
                    }
                }

                ActivityUtility.finish(InputInfoActivity.this);
                return true;
            }
        });
        return true;
    }


    /**
     * Builds {"profiles": {"profiles": [{"value": ..., "seq": seq}]}} and posts it through
     * UserService on an io thread, observing on the main thread. An id other than -1 is sent as an
     * integer in place of str; the only call here passes -1, so the text is sent.
     */
    private void executeSaveSelect(int id, String str) {
        Map params = new HashMap<>();
        JsonArray ar = new JsonArray();
        JsonObject ob = new JsonObject();

        if (id != -1) {
            ob.addProperty("value", id);
        } else {
            ob.addProperty("value", str);
        }
        ob.addProperty("seq", seq);


        JsonObject profiles = new JsonObject();
        ar.add(ob);
        profiles.add("profiles", ar);

        params.put("profiles", profiles);
        UserService.getInstance()
                .updateMyProfilesV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject body) {
                        // Status 0 counts as success; any other status value shows the failure
                        // toast.
                        if (body.get("status").getAsInt() == 0) {
                            SuperToast.create(InputInfoActivity.this,
                                    getResources().getString(R.string.msg_save_success), 2000).show();
                        } else {
                            SuperToast.create(InputInfoActivity.this,
                                    getResources().getString(R.string.msg_save_fail), 2000).show();
                        }
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
        }
        // Every item is reported as handled, including items other than home, which do nothing
        // here.
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // INPUT_NOTHING marks leaving without a saved value, as opposed to INPUT_EMAIL after a mail save.
        setResult(MyInfoActivity.INPUT_NOTHING, new Intent());   //发送数据
        ActivityUtility.finish(this);
    }
}
