/*
 * Shows the signed-in customer's account screen and lets the user edit it. On creation it sets
 * edition-specific labels and the default avatar, builds the logout and cancel-account dialogs,
 * and loads the profile from UserService. That load masks the phone number and payment name, shows
 * the avatar, adds up to six survey icons and sets the flags initData, isCanModify and
 * isAliPaySet. The click handler reads those flags when it opens editing screens, and
 * onActivityResult writes their results back. Changing the avatar goes through storage permission,
 * a chooser, then camera or gallery, then cropping and an upload.
 */
package com.brarara.wcs.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.UpDate;
import com.brarara.wcs.ui.account.CustomerProfilesActivity;
import com.brarara.wcs.ui.account.ModifyCellphoneActivity;
import com.brarara.wcs.ui.account.PaymentActivity;
import com.brarara.wcs.ui.account.PaymentBankActivity;
import com.brarara.wcs.ui.account.PaymentSmartActivity;
import com.brarara.wcs.ui.account.UpdateCustomerNameActivity;
import com.brarara.wcs.ui.account.UpdatePasswordActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.FileUtil;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * The activity registers itself as the click listener for every row and button, so onClick
 * dispatches by view id.
 */
@WcsActivityAnnotation(needLogin = true)
public class CustomerInfoActivity extends BaseWebViewActivity implements OnClickListener {

    /**
     * Sums each character's width after rounding it up, so the total is never below the measured
     * text width. For example, widths 3.2, 4.0 and 5.1 give 4 + 4 + 6 = 14. A null or empty string
     * returns 0 without touching the paint.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }

        return iRet;
    }

    /**
     * Request code passed to the runtime permission request; no other request in this class uses
     * it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True when the profile or the payment screen reports a payment account; it is passed to the
     * payment screen so that screen knows whether one exists.
     */
    private boolean isAliPaySet;
    /**
     * Stays false until the profile request succeeds. The username and payment rows ignore taps
     * until then, so they never open with default flag values.
     */
    private boolean initData;
    /**
     * Whether the customer name may still be changed. It comes from customerNameAllowUpdate in the
     * profile and is updated by results from the name and crop screens.
     */
    private boolean isCanModify;
    private Activity activity;

    /**
     * Holds the camera output URI between launching the camera and receiving result 3000, because
     * that result is cropped from this URI and not from the returned intent.
     */
    private Uri mCapturedImageURI;

    @BindString(R.string.userinfo_selectPic)
    String selectPic;
    @BindArray(R.array.userinfo_getHeadImg)
    String[] selectPicArr;

    @BindView(R.id.txtV_detailinfo_title)
    TextView txtInfoAlipay;

    @BindView(R.id.txtV_username2)
    TextView txtVUserName;
    @BindView(R.id.txtV_subtitle_detailinfo)
    TextView txtVDetailInfo;
    @BindView(R.id.txtV_cellphone)
    TextView txtVCellPhone;
    @BindView(R.id.txtV_alipay)
    TextView txtAlipayName;

    @BindView(R.id.imgV_headimg)
    RoundImageView imgHead;

    @BindView(R.id.layout_detailinfo)
    RelativeLayout layoutDetailInfo;
    @BindView(R.id.layout_icons)
    LinearLayout layoutIcons;
    @BindView(R.id.layout_psw)
    RelativeLayout layoutModifyPsw;
    @BindView(R.id.layout_cellphone)
    RelativeLayout layoutCellphone;
    @BindView(R.id.layout_headimg)
    RelativeLayout layoutHeadImg;
    @BindView(R.id.layout_username)
    RelativeLayout layoutUsername;
    @BindView(R.id.layout_alipay)
    RelativeLayout layoutAlipay;

    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.cancel_customer)
    TextView cancelCustomer;
    /**
     * Built once in onCreateHandledException and reused on every logout tap.
     */
    private AlertDialog logoutAlertDialog;
    /**
     * Rebuilt whenever the checkbox has to be detached from an old parent; see
     * showCancleCustomerDialog.
     */
    private AlertDialog cancleCustomerAlertDialog;

    private ProgressDialog dialog;
    /**
     * Cached user, refreshed in onResume. Profile and upload callbacks write to it and save it
     * back through UserService.
     */
    private UserV2 curUser;

    /**
     * Inflated once; its checkbox is moved into each cancel-account dialog as that dialog's custom
     * view.
     */
    private View checkBoxView;
    private CheckBox checkBox;

    /**
     * Request codes for the edit screens; onActivityResult switches on these same values.
     */
    private static final int UPDATE_CELLPHONE = 0;
    private static final int UPDATE_USERNAME = 1;
    private static final int UPDATE_ALIPAY = 2;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Views must be bound before any of the edition-specific setup below uses them.
        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);

        activity = this;
        initData = false;
        // Each edition picks its own payment label and default avatar. Only the Cambodia edition
        // recolours the action bar and logout button, and only the remaining editions replace the
        // cancel-account text.
        if (SystemService.getInstance().isChinaEdition()) {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_alipay));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon));
            cancelCustomer.setVisibility(View.VISIBLE);
        } else if (SystemService.getInstance().isCambodiaEdition()) {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_pipay));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_km));
            initActionbar();
            btnLogout.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            cancelCustomer.setVisibility(View.VISIBLE);

        } else {
            txtInfoAlipay.setText(getResources().getString(R.string.userinfo_bank));
            imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_en));
            cancelCustomer.setVisibility(View.VISIBLE);
            cancelCustomer.setText(getResources().getString(R.string.cancle_customer_ms));
        }

        // Listeners and dialogs are set up before the profile request starts, so taps made while
        // it loads are handled. The username and payment rows still wait for initData.
        setListener();
        initLogoutDialog();
        initCancleCustomerDialog();
        getProfileInfo();
    }

    /**
     * Only prepares the checkbox; the dialog itself is built lazily when it is first shown.
     */
    private void initCancleCustomerDialog() {
        checkBoxView = getLayoutInflater().inflate(R.layout.checkbox_cancle_customer, null);
        checkBox = checkBoxView.findViewById(R.id.checkbox_cancle_customer);
        if (SystemService.getInstance().isMalaysiaEdition()) {
            checkBox.setText(getResources().getString(R.string.cancle_customer_hint3_ms));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a name changed on another screen appears when the user
        // returns here.
        curUser = UserService.getInstance().getUser();
        // No user leaves the previous name text unchanged.
        if (curUser != null)
            txtVUserName.setText(curUser.getUserName());
    }

    private void setListener() {
        btnLogout.setOnClickListener(this);
        layoutHeadImg.setOnClickListener(this);
        layoutUsername.setOnClickListener(this);
        layoutAlipay.setOnClickListener(this);
        layoutModifyPsw.setOnClickListener(this);
        layoutDetailInfo.setOnClickListener(this);
        layoutCellphone.setOnClickListener(this);
        cancelCustomer.setOnClickListener(this);
    }

    /**
     * Colours both the status bar and the action bar with the same parsed colour.
     */
    private void initActionbar() {
        ActionBar bar = getSupportActionBar();
        String color = "#017B1E";
        int actionBarColor = Color.parseColor(color);
        StatusBarCompatUtils.compat(this, actionBarColor);
        bar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only the positive button triggers
     * logout; the negative button just cancels the dialog.
     */
    private void initLogoutDialog() {
        Random rand = new Random();
        String cambodiaHint1 = getResources().getString(R.string.exit_hint1);
        String cambodiaHint2 = getResources().getString(R.string.exit_hint2);
        String cambodiaHint3 = getResources().getString(R.string.exit_hint3);
        String cambodiaHint4 = getResources().getString(R.string.exit_hint4);
        String cambodiaHint5 = getResources().getString(R.string.exit_hint5);
        String cambodiaHint6 = getResources().getString(R.string.exit_hint6);

        String exitHint = getResources().getString(R.string.exit_hint);
        AlertDialog.Builder exitAd = new AlertDialog.Builder(this);
        exitAd.setTitle(getResources().getString(R.string.msg_apply_hint));
        exitAd.setMessage(exitHint).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        }).setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        logoutAlertDialog = exitAd.create();
    }

    /**
     * Show cancle customer dialog
     */
    private void showCancleCustomerDialog() {

        // A view can have only one parent, and setView would fail on a checkbox that is still
        // attached. Detaching it here and clearing the stored dialog forces a new dialog to be
        // built around the free checkbox.
        final ViewGroup parent = (ViewGroup) checkBox.getParent();
        if (parent != null) {
            parent.removeAllViews();
            cancleCustomerAlertDialog = null;

        }

        String cancelCustomerHint = getResources().getString(R.string.cancle_customer_hint1);
        // The Malaysia edition uses its own message text; every other edition shares the default
        // hint.
        if (SystemService.getInstance().isMalaysiaEdition()) {
            cancelCustomerHint = getResources().getString(R.string.cancle_customer_hint1_ms);
        }

        if (cancleCustomerAlertDialog != null) {
            cancleCustomerAlertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(checkBox);
            builder.setTitle(getResources().getString(R.string.msg_apply_hint));
            // The buttons get null listeners here; their real handlers are attached in onShow so
            // that the builder's automatic dismiss-on-click does not apply.
            cancleCustomerAlertDialog = builder.setMessage(cancelCustomerHint).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .setNegativeButton(getResources().getString(R.string.menu_cancle), null).create();
            cancleCustomerAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // Buttons exist only after the dialog is shown, which is why they are looked
                    // up inside onShow.
                    Button buttonPositive = (cancleCustomerAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    Button buttonNegative = cancleCustomerAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    buttonPositive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An unchecked box keeps the dialog open and shows a toast, so
                            // cancellation needs an explicit confirmation.
                            if (checkBox.isChecked()) {
                                // The request runs asynchronously; the dialog is dismissed right
                                // away, and the success callback dismisses it again before
                                // finishing.
                                cancelCustomer(cancleCustomerAlertDialog);
                                cancleCustomerAlertDialog.dismiss();
                            } else {
                                if (SystemService.getInstance().isMalaysiaEdition()) {
                                    Toast.makeText(CustomerInfoActivity.this, getResources().getString(R.string.cancle_customer_hint2_ms), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CustomerInfoActivity.this, getResources().getString(R.string.cancle_customer_hint2), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    buttonNegative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            cancleCustomerAlertDialog.dismiss();
                        }
                    });
                }
            });
            cancleCustomerAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                logoutAlertDialog.show();

                break;
            case R.id.cancel_customer:
                showCancleCustomerDialog();
                break;
            case R.id.layout_headimg:
                // The chooser opens only when permission is already granted. A tap that triggers
                // the permission request has to be repeated after the user grants it.
                if (getStoragePermission())
                    showChooseDialog();

                break;
            case R.id.layout_username:
                // Until the profile has loaded, isCanModify is not known, so the tap is ignored.
                if (initData) {
                    Params parms = new Params();
                    parms.put("isUsernameCanModify", isCanModify);
                    ActivityUtility.switchTo(this, UpdateCustomerNameActivity.class, parms, UPDATE_USERNAME);
                }
                break;
            case R.id.layout_alipay:
                // Every edition passes the same isAliPaySet flag. The edition only decides which
                // payment screen opens: Alipay for China, the Smart screen for Cambodia, and the
                // bank screen for the rest.
                Params param = new Params();
                param.put("isAliPaySet", isAliPaySet);
                if (SystemService.getInstance().isChinaEdition()) {
                    if (initData) {
                        ActivityUtility.switchTo(this, PaymentActivity.class, param, UPDATE_ALIPAY);
                    }
                } else {
                    if (SystemService.getInstance().isCambodiaEdition()) {
                        if (initData) {
                            ActivityUtility.switchTo(this, PaymentSmartActivity.class, param, UPDATE_ALIPAY);
                        }
                    } else {
                        if (initData) {
                            ActivityUtility.switchTo(this, PaymentBankActivity.class, param, UPDATE_ALIPAY);
                        }
                    }
                }
                break;
            case R.id.layout_psw:
                ActivityUtility.switchTo(this, UpdatePasswordActivity.class);
                break;
            case R.id.layout_detailinfo:
                ActivityUtility.switchTo(this, CustomerProfilesActivity.class);
                break;
            case R.id.layout_cellphone:
                // This screen's result carries the new number and is masked in onActivityResult
                // under UPDATE_CELLPHONE.
                ActivityUtility.switchTo(this, ModifyCellphoneActivity.class, UPDATE_CELLPHONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.wtf("requestCode", "request" + requestCode + "result" + resultCode);
        String alipayName;
        String cellphone;

        switch (requestCode) {

            case UPDATE_USERNAME:
                if (resultCode == RESULT_OK) {
                    // A missing extra defaults to false, which blocks further name edits.
                    isCanModify = data.getBooleanExtra("isCanModify", false);
                }
                break;
            case UPDATE_ALIPAY:
                if (resultCode == RESULT_OK) {
                    isAliPaySet = data.getBooleanExtra("isAliPaySet", false);
                    alipayName = data.getStringExtra("alipayName");
                    // The first character of the returned name is replaced by a star. For example,
                    // "Zhang" becomes "*hang". An empty name leaves the label unchanged.
                    if (isAliPaySet && StringUtils.isNotEmpty(alipayName)) {
                        txtAlipayName.setText("*" + alipayName.substring(1));
                    }
                }
                break;
            case UPDATE_CELLPHONE:
                if (resultCode == RESULT_OK) {
                    cellphone = data.getStringExtra("cellphone");
                    if (StringUtils.isNotEmpty(cellphone)) {
                        if (SystemService.getInstance().isChinaEdition()) {
                            // An 11-character number keeps its first three and last four
                            // characters, so "13812345678" becomes "138****5678". Other lengths
                            // fall back to the number stored in the cached user, which is shown
                            // only when it also has 11 characters.
                            if (cellphone.length() == 11) {
                                cellphone = cellphone.substring(0, 3) + "****" + cellphone.substring(7, 11);
                                txtVCellPhone.setText(cellphone);
                            } else if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
                                String cellStr = curUser.getUserNumberPhone();
                                if (cellStr.length() == 11) {
                                    cellStr = cellStr.substring(0, 3) + "****" + cellStr.substring(7, 11);
                                    txtVCellPhone.setText(cellStr);
                                }
                            }
                        } else {
                            // Outside China, every character but the last four becomes a star. For
                            // example, a 10-character number shows six stars followed by its last
                            // four digits.
                            int len = cellphone.length() - 4;
                            String tempStr = "";
                            for (int i = 0; i < len; i++) {
                                tempStr += "*";
                            }
                            tempStr += cellphone.substring(cellphone.length() - 4, cellphone.length());
                            txtVCellPhone.setText(tempStr);
                        }

                    }
                }
                break;
            // Result of the camera launched from selectPic with code 3000. The photo is cropped
            // from the URI saved at launch time.
            case 3000:
                if (resultCode == RESULT_OK)
                    Common.cropImage(this, 3000,
                            mCapturedImageURI);
                break;
            // Result of the gallery picker launched with code 3001; the picked image's URI comes
            // back in the intent data.
            case 3001:
                if (resultCode == RESULT_OK)
                    Common.cropImage(this, 3001, data.getData());
                break;

            // The crop result carries the saved file path.
            case 3002:
                if (resultCode == RESULT_OK) {
                    String fileName = data.getStringExtra("savedFilePath");
                    // A path equal to the save-failure message text means no file was saved, so
                    // the upload is skipped. isCanModify is still read from the same result.
                    if (!getResources().getString(R.string.msg_save_fail).equals(fileName))
                        setHeadImgAndUpload(fileName);
                    isCanModify = data.getBooleanExtra("isCanModify", false);
                }
                break;
            default:
                break;
        }

    }

    private void showChooseDialog() {
        AlertDialog.Builder choooseDialog = new AlertDialog.Builder(activity);
        choooseDialog.setTitle(selectPic);
        // The item index maps onto selectPic's cases: 0 takes a photo and 1 picks from the
        // gallery. Any other index does nothing.
        choooseDialog.setItems(selectPicArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPic(which);
                dialog.dismiss();
            }
        });

        choooseDialog.create().show();
    }

    private boolean getStoragePermission() {
        try {
            // Only the write permission decides the outcome. True means it is already granted.
            // False means a request was just issued or the check threw.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
                return false;
            } else {
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private void selectPic(int which) {
        switch (which) {
            case 0:
                // The URI and the File are both obtained with the same type argument. The URI is
                // kept for cropping and the File is handed to the camera as its output target.
                mCapturedImageURI = FileUtil.getOutputMediaFileUri(this, 1);
                File file = FileUtil.getOutputFile(this, 1);
                Common.takePhoto(activity, file, 3000);
                break;
            case 1:
                Common.selectImage(activity, 3001);
                break;
            default:
                break;
        }
    }

    public void setHeadImgAndUpload(String path) {
        // The progress dialog is stored in a field so that every exit path below, including
        // file-not-found, failure and success, can close it through closePrgDlg.
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.loading), true);
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closePrgDlg();
            Toast.makeText(activity, getResources().getString(R.string.msg_save_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a final local so the anonymous handler can close the stream in onFinish once
        // the request ends.
        final FileInputStream photoStream = input;

        RequestParams paras = new RequestParams();
        // The open stream is sent as the multipart part named "photo".
        paras.put("photo", input);
        WcsHttpUtil.post(getHttpUrl(R.string.url_customers_upload_photo2), paras, activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    photoStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                closePrgDlg();
            }

            @Override
            public void onSuccessHandledException(String content) {
                JsonParser parser = new JsonParser();
                // The response must be a JSON object; its customerImage URL becomes the cached
                // user's image path and is shown right away.
                JsonObject retObj = parser.parse(content).getAsJsonObject();
                String imgUrl = JsonUtils.jsonElementToString(retObj.get("customerImage"));
                curUser.setUserImagePath(imgUrl);
                // Saving the user keeps the new image path for other screens that read the cached
                // user.
                UserService.getInstance().saveUser(curUser);

                ImageLoader.getInstance().displayImage(imgUrl, imgHead);
                Toast.makeText(activity, getResources().getString(R.string.image_upload_success), Toast.LENGTH_SHORT).show();

                closePrgDlg();
            }
        });
    }

    private void getProfileInfo() {
        Paint p = new Paint();
        // Measures the subtitle's text at its displayed size so the icon row can start just after
        // it.
        p.setTextSize(txtVDetailInfo.getTextSize());
        int txtBeginWidth = getTextWidth(p, txtVDetailInfo.getText().toString());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutIcons.getLayoutParams();
        // The left margin is two 15dp gaps plus the measured width. For example, at density 2 with
        // a 100px label it is 30 * 2 + 100 = 160px. The margin is written into the params object
        // the icon row already holds.
        layoutParams.leftMargin = DensityUtils.dipTopx(this, 15) * 2 + txtBeginWidth;
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // callbacks below can update views directly.
        UserService.getInstance().getCustomerPersonalInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> Log.wtf("getProfileInfo", err.toString()))
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(Throwable e) {
                        Log.wtf("getProfileInfo", e.toString());
                        super.onError(e);
                    }

                    @Override
                    public void success(JsonObject jsonObject) {

                        Log.wtf("getProfileInfo", jsonObject.toString());
                        // Setting this first unlocks the username and payment rows in onClick.
                        initData = true;

                        String alipayName = JsonUtil.jsonElementToString(jsonObject.get("paymentName"));
                        String headImgUrl = JsonUtil.jsonElementToString(jsonObject.get("customerImage"));
                        if (!StringUtils.isEmpty(headImgUrl)) {
                            // A relative image path is turned into a full URL using the profile
                            // image base string; absolute http or https URLs are used as they are.
                            if (!URLUtil.isHttpUrl(headImgUrl) && !URLUtil.isHttpsUrl(headImgUrl)) {
                                String httpUrl = ResourceReader.readString(activity, R.string.profile_image_url);
                                headImgUrl = UserInfoUtil.processUserProfile(httpUrl, headImgUrl);
                            }
                            ImageLoader.getInstance().displayImage(headImgUrl, imgHead);
                        } else {

                            // An empty image path shows the same edition-specific default avatar
                            // that onCreateHandledException sets.
                            if (SystemService.getInstance().isChinaEdition()) {
                                imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon));
                            } else {
                                if (SystemService.getInstance().isCambodiaEdition()) {
                                    imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_km));
                                } else {
                                    imgHead.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.user_icon_en));
                                }
                            }

                        }

                        JsonArray docsArr = JsonUtil.jsonElementToArray(jsonObject.get("surveys"));


                        // Only the integer 1 allows editing; any other value disables it.
                        isCanModify = JsonUtil.jsonElementToInteger(jsonObject.get("customerNameAllowUpdate")) == 1;

                        String cellphone = JsonUtil.jsonElementToString(jsonObject.get("cellphone"));
                        // The number is stored before masking, so the fallback in onActivityResult
                        // reads the unmasked value.
                        curUser.setUserNumberPhone(cellphone);
                        UserService.getInstance().saveUser(curUser);

                        if (SystemService.getInstance().isChinaEdition()) {
                            if (cellphone.length() == 11) {
                                cellphone = cellphone.substring(0, 3) + "****" + cellphone.substring(7, 11);
                                txtVCellPhone.setText(cellphone);
                            } else if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
                                String cellStr = curUser.getUserNumberPhone();
                                if (cellStr.length() == 11) {
                                    cellStr = cellStr.substring(0, 3) + "****" + cellStr.substring(7, 11);
                                    txtVCellPhone.setText(cellStr);
                                }
                            }
                        } else {
                            int len = cellphone.length() - 4;
                            String tempStr = "";
                            for (int i = 0; i < len; i++) {
                                tempStr += "*";
                            }
                            // Math.max keeps the substring start at zero for numbers shorter than
                            // four characters. For example, "123" gives a negative star count, the
                            // loop adds nothing, and "123" is shown unmasked.
                            tempStr += cellphone.substring(Math.max(0, cellphone.length() - 4), cellphone.length());
                            txtVCellPhone.setText(tempStr);
                        }

                        // The payment name is masked by replacing its first character with a star,
                        // and isAliPaySet follows whether any name exists. An empty name clears
                        // the label.
                        if (StringUtils.isNotEmpty(alipayName)) {
                            txtAlipayName.setText("*" + alipayName.substring(1));
                            isAliPaySet = true;
                        } else {
                            txtAlipayName.setText("");
                            isAliPaySet = false;
                        }

                        if (docsArr.size() > 0) {
                            int size = docsArr.size();
                            // At most six icons are added, each 45 by 45 pixels with a 5-pixel
                            // left gap. These are raw pixel values, not dp.
                            if (size > 6) {
                                size = 6;
                            }
                            for (int i = 0; i < size; i++) {
                                JsonObject obj = docsArr.get(i).getAsJsonObject();
                                String icon = JsonUtil.jsonElementToString(obj.get("icon"));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(45, 45);
                                params.leftMargin = 5;
                                ImageView image = new ImageView(CustomerInfoActivity.this);
                                image.setLayoutParams(params);

                                ImageLoader.getInstance().displayImage(icon, image);
                                layoutIcons.addView(image);
                            }
                        }
                    }
                });
    }

    private void logout() {
        // The logout request is sent with an empty parameter map.
        Map<String, Object> paraMap = new HashMap();
        UserService.getInstance()
                .logoutV2(paraMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {
                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // On success the stored user and third-party login data are cleared, an
                        // UpDate event is posted with "0", and the screen closes.
                        UserService.getInstance().removeUser();
                        ThirdPartLoginUtil.removeAccountInfo(CustomerInfoActivity.this);
                        EventBus.getDefault().post(new UpDate("0"));
                        curUser = null;

                        if (SystemService.getInstance().isChinaEdition()) {
                            thirdPartAdLogout();
                        }
                        finish();
                    }
                });
    }

    /**
     * Safe to call when no dialog was created or it has already been dismissed; it only dismisses
     * a dialog that is currently showing.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void thirdPartAdLogout() {

    }

    /**
     * Same local cleanup as logout, but it first dismisses the confirmation dialog passed in by
     * the positive-button handler.
     */
    private void cancelCustomer(AlertDialog dialog) {
        Map<String, Object> paraMap = new HashMap();
        UserService.getInstance()
                .cancelCustomer(paraMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {
                })
                .subscribe(new WcsSubscriber(activity) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // Dismisses the dialog passed in again after the request succeeds; the
                        // positive-button handler already dismissed it when the request started.
                        dialog.dismiss();
                        UserService.getInstance().removeUser();
                        ThirdPartLoginUtil.removeAccountInfo(CustomerInfoActivity.this);
                        EventBus.getDefault().post(new UpDate("0"));
                        curUser = null;

                        // Finishing closes this screen once the stored user and account data have
                        // been cleared.
                        finish();
                    }
                });
    }
}
