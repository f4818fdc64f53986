/*
 * Logs a user into the lite area in two server round trips. Submitting the form checks that the
 * name and password are not empty, asks the server for the enterprises tied to them and shows
 * those enterprises in a pick list. Choosing one saves it as the current company and starts the
 * real login, whose parameters carry that company's id. A successful login saves the user and
 * token, opens LiteMainActivity and finishes this screen, and the progress dialog is closed on
 * failure or in onDestroy. Other controls open LiteCellPhoneCodeActivity or a support page in
 * WebActivity.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DialogItemAdapter;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LiteLoginActivity extends BaseWebViewActivity {

    @BindView(R.id.edit_text_user_name)
    CleanEditText userNameEditText;
    @BindView(R.id.edit_text_password)
    CleanEditText passwordEditText;
    @BindView(R.id.button_submit)
    Button submitButton;
    @BindView(R.id.textView_contcat)
    TextView textViewContact;
    @BindView(R.id.button_code_submit)
    Button submitCodeButton;
    /**
     * Progress dialog for the login request; login replaces it on each call and closePrgDlg is
     * where it is dismissed.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Binding has to follow setContentView, because ButterKnife looks the views up in the
        // content that was just set.
        setContentView(R.layout.activity_lite_login);
        ButterKnife.bind(this);
        // getSupportActionBar returns null when the theme provides no action bar, so this line
        // depends on one being present.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setViewClickLister();
    }

    private void setViewClickLister() {
        submitCodeButton.setOnClickListener(view -> ActivityUtility.switchTo(LiteLoginActivity.this,LiteCellPhoneCodeActivity.class, new Params()));
        // Submit starts the enterprise lookup, not the login, and login runs only after a company
        // has been picked.
        submitButton.setOnClickListener(view -> {getCompanyInfo();});
        textViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and url entries in these Params are handed to WebActivity.
                Params params = new Params();
                params.put("title", getResources().getString(R.string.setting_contact_company));
                params.put("url", "https://m.company.example/support/");
                ActivityUtility.switchTo(LiteLoginActivity.this, WebActivity.class, params);
            }
        });
    }

    /**
     * Second step, started from the company pick list. It repeats the empty checks from
     * getCompanyInfo before sending the request.
     */
    private void login(){
        String username = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(LiteLoginActivity.this, getResources().getString(R.string.login_tip_input_username), Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(LiteLoginActivity.this, getResources().getString(R.string.login_tip_input_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // Indeterminate dialog held in the field so that the error callback and onDestroy can
        // close it.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.login_ing), true);
        final Map<String, Object> params = buildLoginParams();
        // subscribeOn runs the request on an io thread and observeOn delivers the callbacks on the
        // main thread, where toasts and starting activities must happen.
        UserService.getInstance().loginV2(params).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                }).subscribe(new WcsSubscriber(LiteLoginActivity.this) {
            @Override
            public void success(JsonObject response) {
                // the response carries the session token, so only the outcome is logged
                Log.wtf("response","login success");
                // The progress dialog is not closed here, but handleLoginSuc finishes the activity
                // and onDestroy then closes it.
                LiteLoginActivity.this.handleLoginSuc(response);

            }

            @Override
            public void onError(Throwable e) {
                // Runs WcsSubscriber's own error handling first, then hides the progress dialog so
                // the user can try again.
                super.onError(e);
                Log.wtf("response",e.getMessage());
                closePrgDlg();
            }
        });

    }

    /**
     * Shows the enterprises as a cancellable list with a centred custom title. Each element is
     * read as a JSON object with id, name, icon, backgroundIcon and colour fields.
     */
    private void showCompanySelectDialog(JsonArray jsonArray){
        DialogItemAdapter adapter = new DialogItemAdapter(this, jsonArray);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txtView = new TextView(this);
        txtView.setGravity(Gravity.CENTER);
        txtView.setPadding(0,30,0,0);
        txtView.setText(getResources().getString(R.string.lite_select_company));
        txtView.setTextSize(20);
        txtView.setTextColor(getResources().getColor(R.color.black));
        builder.setCustomTitle(txtView);

        builder.setCancelable(true);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.wtf("params which","" + which);
                // which is the index of the tapped row, so it indexes the same array the adapter
                // was built from.
                JsonObject enterpriseJson = JsonUtils.jsonElementToJsonObject(jsonArray.get(which));

                String companyName = JsonUtil.jsonElementToString(enterpriseJson.get("name"));
                String backgroundColor = JsonUtil.jsonElementToString(enterpriseJson.get("backgroundColor"));
                String titleColor = JsonUtil.jsonElementToString(enterpriseJson.get("titleColor"));
                String buttonColor = JsonUtil.jsonElementToString(enterpriseJson.get("buttonColor"));
                String themeColor = JsonUtil.jsonElementToString(enterpriseJson.get("themeColor"));
                String backgroundIcon = JsonUtil.jsonElementToString(enterpriseJson.get("backgroundIcon"));
                String companyIcon = JsonUtil.jsonElementToString(enterpriseJson.get("icon"));
                long enterpriseId = JsonUtil.jsonElementToLong(enterpriseJson.get("id"));
                // An id of 0 stops here: no company is saved and login does not start.
                if (enterpriseId == 0) {
                    return;
                }

                Company company = new Company();
                company.setId(enterpriseId);
                company.setName(companyName);
                company.setIcon(companyIcon);
                company.setBackgroundColor(backgroundColor);
                company.setTitleColor(titleColor);
                company.setButtonColor(buttonColor);
                company.setThemeColor(themeColor);
                company.setBackgroundIcon(backgroundIcon);

                // Login starts only when the save reports success, because buildLoginParams reads
                // the company back from LiteService to add enterpriseId.
                boolean isSave = LiteService.getInstance().saveCompany(company);
                if(isSave){
                    LiteLoginActivity.this.login();
                    // This dialog is the pick list passed into onClick and not the progress dialog
                    // field, which stays open while login runs.
                    dialog.dismiss();
                }

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A local that shadows the field only inside this method, so the progress dialog reference
        // is left as it was.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Copies the id, name, image, phone and token from the login response into a UserV2, saves it
     * through UserService and then replaces this screen with LiteMainActivity.
     */
    private void handleLoginSuc(final JsonObject data) {
        long customerId = JsonUtil.jsonElementToLong(data.get("customerId"));
        String customerName = JsonUtil.jsonElementToString(data.get("customerName"));
        String customerImage = JsonUtil.jsonElementToString(data.get("customerImage"));
        String token   = JsonUtil.jsonElementToString(data.get("token"));
        String cellphone = JsonUtil.jsonElementToString(data.get("cellphone"));

        UserV2 userV2 = new UserV2();
        userV2.setUserId(customerId);
        userV2.setUserName(customerName);
        userV2.setUserImagePath(customerImage);
        userV2.setUserNumberPhone(cellphone);
        userV2.setToken(token);

        UserService.getInstance().saveUser(userV2);

        Toast.makeText(this, getResources().getString(R.string.login_suc), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this,LiteMainActivity.class);
        startActivity(intent);
        this.finish();

    }

    /**
     * Builds the login request from the trimmed name and password, device identifiers and channel.
     * The enterprise, selected city and GPS city ids are added only when those objects exist, and
     * otherwise their keys are left out.
     */
    private Map<String,Object> buildLoginParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("customerName", userNameEditText.getText().toString().trim());
        params.put("password", passwordEditText.getText().toString().trim());
        params.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
        params.put("mac", DeviceInfoUtil.getMacAddress(this));
        params.put("androidId", DeviceInfoUtil.getAndroidDeviceId(this));
        // The value is read from the UMENG_CHANNEL meta-data entry in the manifest.
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));// channel id
        Company company = LiteService.getInstance().getCompany();
        if(company != null){
            params.put("enterpriseId", company.getId());
        }

        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        if (city != null) {
            params.put("cityId", city.getCityId());
        }
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId());
        }
        // putDeviceInfo receives the map after all named keys are set.
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, params);
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the reference is cleared so that a showing dialog is not
        // left attached to the destroyed activity's window.
        closePrgDlg();
        dialog = null;
    }

    /**
     * Does nothing when no login has started yet (dialog is null) or the dialog is already hidden.
     */
    private void closePrgDlg(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Reads the event message as text and a code separated by '|'. Only code "2" shows the text as
     * a long toast, and other codes are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        event.getDuration();
        String[] result = msg.split("\\|");
        if (result[1].equals("2")) {
            Toast.makeText(this, result[0], Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * First step: after the same empty checks as login, it sends only the name and password to
     * fetch the enterprises, then opens the pick list with the result.
     */
    private void getCompanyInfo(){
        String username = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(LiteLoginActivity.this, getResources().getString(R.string.login_tip_input_username), Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(LiteLoginActivity.this, getResources().getString(R.string.login_tip_input_password), Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("customerName", username);
        params.put("password", password);
        // only the keys are logged so the password stays out of the log
        Log.wtf("params",params.keySet().toString());
        LiteService.getInstance().getEnterpriseInfo(params).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        Toast.makeText(LiteLoginActivity.this,throwable.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new WcsSubscriber(LiteLoginActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void success(JsonObject response) {
                super.success(response);
                Log.wtf("initCompanyInfo",response.toString());
                // The enterprises array goes straight into the pick list, so an empty array gives
                // a list with no rows and login cannot start.
                JsonArray enterprises = JsonUtil.jsonElementToArray(response.get("enterprises"));
                Log.wtf("initCompanyInfo enterprises",enterprises.toString());

                showCompanySelectDialog(enterprises);
            }
        });
    }
}
