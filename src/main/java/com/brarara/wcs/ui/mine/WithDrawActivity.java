/*
 * Runs the withdrawal screen: it loads the user's balance, limits and rule texts from
 * AccountService, checks the typed amount against them, asks for confirmation in a dialog, and
 * then submits the request and finishes with result code 1. Control runs from the button click to
 * withDraw, which rebuilds the dialog, then to isCanWithDraw, which reads the limit fields that
 * initData's callback fills in, and finally from the dialog's OK button to submit. SystemService
 * edition flags choose decimal or whole-number amounts, the action bar colour, the declaration
 * text and which submit call is used. A TextWatcher limits the input to two decimals, removes
 * stray leading zeros and enables the button only when the field has text.
 */
package com.brarara.wcs.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class WithDrawActivity extends BaseWebViewActivity {
    @BindView(R.id.textview_balance)
    TextView textViewBalance;

    @BindView(R.id.textView_declare)
    TextView textViewDeclare;
    @BindView(R.id.textview_balance1)
    TextView textviewMoneySy;

    @BindView(R.id.imageView_withdraw)
    ImageView imageViewWithdraw;

    @BindView(R.id.textView_message)
    TextView textViewMessage;

    @BindView(R.id.edittext_money)
    CleanEditText editTextMoney;

    @BindView(R.id.textview_leftmoney)
    TextView textViewLeftMoney;

    @BindView(R.id.withdrawBtn)
    Button withdrawBtn;

    private AlertDialog logoutAlertDialog;

    /**
     * These three limits come from the "minAccount", "maxAccount" and "currentAccount" keys in
     * initData's response. They stay 0 until that response arrives, and the message fields below
     * stay null until then.
     */
    private int minAccount;
    private int maxAccount;
    private int currentAccount;
    private String illegalAccountMsg;
    private String leftAccountMsg;
    private String minAccountMsg;

    /**
     * Collects the withdraw rules, one per line. initData appends to the existing text rather than
     * replacing it.
     */
    private String message = "";
    private String toastMessage = "";


    @Override
    protected void onCreateHandledException(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_with_draw);
        // Binding must come after setContentView because the views are looked up in the content
        // just set, and initData's callback writes into them.
        ButterKnife.bind(this);
        initData();

        // The Cambodia edition accepts decimal amounts, which isCanWithDraw and submit parse with
        // Double to match.
        if (SystemService.getInstance().isCambodiaEdition()) {
            initActionbar();
            withdrawBtn.setBackgroundColor(getResources().getColor(R.color.cambodia_smartluy_color));
            editTextMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        withdrawBtn.setOnClickListener(v -> {
            withDraw();
        });
        if (SystemService.getInstance().isChinaEdition()) {
            // The declaration reads hint1, the company name, hint2, the company name again, then
            // hint3, with both names red, bold and underlined. The onClick bodies are empty, so
            // the spans only change how the names look.
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(getResources().getString(R.string.person_incometax_declare_hint1));
            String s2 = getResources().getString(R.string.person_incometax_company);
            SpannableString sp1 = new SpannableString(s2);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(true);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps the hint text appended right after the name from
            // inheriting the style.
            sp1.setSpan(clickableSpan, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(sp1);
            spannable.append(getResources().getString(R.string.person_incometax_declare_hint2));
            // A second SpannableString and span instance are used for the repeated name, because
            // one span object covers only one range in a Spannable, so reusing clickableSpan would
            // move it instead of styling both copies.
            SpannableString sp = new SpannableString(s2);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.RED);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(true);
                }
            };
            sp.setSpan(clickableSpan2, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(sp);
            spannable.append(getResources().getString(R.string.person_incometax_declare_hint3));
            textViewDeclare.setText(spannable);
        }
        editTextMoney.addTextChangedListener(textWatcher);
        if (!SystemService.getInstance().isChinaEdition()) {
            // INVISIBLE hides the view but keeps its layout space, so the surrounding views do not
            // shift.
            textviewMoneySy.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // success can update views directly. The empty doOnError leaves error handling to
        // WcsSubscriber.
        AccountService.getInstance().getAccountLimitMsgV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                if (StringUtils.isNotEmpty(result.toString())) {
                    textViewBalance.setText(JsonUtil.jsonElementToString(result.get("balanceAccount")));
                    textViewLeftMoney.setText(JsonUtil.jsonElementToString(result.get("availableAccountMsg")));
                    leftAccountMsg = JsonUtil.jsonElementToString(result.get("leftAccountMsg"));
                    illegalAccountMsg = JsonUtil.jsonElementToString(result.get("illegalAccountMsg"));
                    minAccountMsg = JsonUtil.jsonElementToString(result.get("minAccountMsg"));
                    maxAccount = JsonUtil.jsonElementToInteger(result.get("maxAccount"));
                    minAccount = JsonUtil.jsonElementToInteger(result.get("minAccount"));
                    currentAccount = JsonUtil.jsonElementToInteger(result.get("currentAccount"));
                    // For example, the rules ["a","b"] end up as "a\nb\n" in textViewMessage.
                    JsonArray jsonArray = JsonUtil.jsonElementToArray(result.getAsJsonArray("withdrawRules"));
                    String imgUrl = JsonUtil.jsonElementToString(result.get("quotaDescLink"));
                    if (!imgUrl.equals("") && imgUrl != null) {
                        ImageLoader.getInstance().displayImage(imgUrl, imageViewWithdraw);
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        message += JsonUtil.jsonElementToString(jsonArray.get(i)) + "\n";
                    }
                    textViewMessage.setText(message);
                }
            }
        });

    }

    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        // This holds a parsed colour value, not a resource id, and both the status bar and the
        // action bar use it.
        int colorResId = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, colorResId);
        actionBar.setBackgroundDrawable(new ColorDrawable(colorResId));
    }

    private void withDraw() {
        // The dialog is rebuilt on every click so that its message shows the amount currently
        // typed.
        initLogoutDialog();
        if (isCanWithDraw()) {
            ActivityUtility.closeSoftInput(this, editTextMoney);
            logoutAlertDialog.show();
        } else {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, storing that check's message for
     * the toast. Example: with min 100, max 5000, balance "300" and current 2000, the input "250"
     * passes, "350" fails the balance check with illegalAccountMsg, and "50" fails the minimum
     * with minAccountMsg.
     */
    private boolean isCanWithDraw() {
        String withDrawValue = editTextMoney.getText().toString();
        // The balance is parsed back from the text that initData displayed, not from a stored
        // number.
        String balance = textViewBalance.getText().toString();
        if (withDrawValue.equals("")) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        double value = 0;
        if (SystemService.getInstance().isCambodiaEdition()) {
            value = Double.parseDouble(withDrawValue);
        } else {
            value = Integer.parseInt(withDrawValue);
        }
        if (value < minAccount) {
            toastMessage = minAccountMsg;
            return false;
        }
        // Going over maxAccount and going over currentAccount both report leftAccountMsg. Going
        // over the balance reports illegalAccountMsg instead.
        if (value > maxAccount) {
            toastMessage = leftAccountMsg;
            return false;
        }
        if (Double.parseDouble(balance) < minAccount) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        if (value > Double.parseDouble(balance)) {
            toastMessage = illegalAccountMsg;
            return false;
        }
        if (value > currentAccount) {
            toastMessage = leftAccountMsg;
            return false;
        }

        return true;
    }

    private void initLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.confirmation));
        int stringRes = R.string.alipay_withdraw;
        if (SystemService.getInstance().isCambodiaEdition()) {
            stringRes = R.string.alipay_withdraw_km;
        }
        // Each "_" in the template is replaced by the raw text in the field. For example, a
        // template such as "Withdraw _?" with input "250" becomes "Withdraw 250?".
        alertDialogBuilder
                .setMessage(getResources().getString(stringRes).replace("_", editTextMoney.getText().toString()))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        submit();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        logoutAlertDialog = alertDialogBuilder.create();
    }

    /**
     * Parses the amount again with the same edition rule as isCanWithDraw and sends it under the
     * "balance" key. The Cambodia edition uses submitWithdrawToSmartRequestV2, and the other
     * editions use submitWithdrawRequestV2.
     */
    private void submit() {
        Map<String, Object> map = new HashMap<>();
        if (SystemService.getInstance().isCambodiaEdition()) {
            map.put("balance", Double.valueOf(editTextMoney.getText().toString()));
        } else {
            map.put("balance", Integer.parseInt(editTextMoney.getText().toString()));
        }

        (SystemService.getInstance().isCambodiaEdition() ?
                AccountService.getInstance().submitWithdrawToSmartRequestV2(map) :
                AccountService.getInstance().submitWithdrawRequestV2(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // This log tag names the Cambodia call, but the handler runs for both request
                    // types.
                    Log.wtf("submitWithdrawToSmartRequestV2", throwable.toString());
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        if (SystemService.getInstance().isChinaEdition()) {
                            showAd();
                        }
                        Toast.makeText(WithDrawActivity.this, JsonUtil.jsonElementToString(result.get("msg")), Toast.LENGTH_SHORT).show();
                        ActivityUtility.closeSoftInput(WithDrawActivity.this, editTextMoney);
                        // Result code 1 is set before finish so that the calling screen can tell
                        // the withdrawal succeeded.
                        setResult(1);
                        finish();
                    }
                });
    }

    private void showAd() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the keyboard before the menu item is handled, for example when the screen is left
        // with the home button.
        ActivityUtility.closeSoftInput(this, editTextMoney);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtility.closeSoftInput(this, editTextMoney);
    }

    /**
     * Normalises the amount as the user types. Each setText inside this watcher fires the watcher
     * again, and on that second pass the text is already valid, so nothing changes.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            if (text.toString().contains(".")) {
                // Keeps at most two digits after the dot. Example: for "12.345", 6 - 1 - 2 = 3 >
                // 2, so the text becomes subSequence(0, 5), which is "12.34", and the cursor moves
                // to the end.
                if (text.length() - 1 - text.toString().indexOf(".") > 2) {
                    text = text.toString().subSequence(0,
                            text.toString().indexOf(".") + 2 + 1);
                    editTextMoney.setText(text);
                    editTextMoney.setSelection(text.length());
                }
            }
            // A lone "." becomes "0.", and the cursor goes after the dot at index 2.
            if (text.toString().trim().substring(0).equals(".")) {
                text = "0" + text;
                editTextMoney.setText(text);
                editTextMoney.setSelection(2);
            }
            // A leading 0 followed by anything other than a dot collapses the text back to "0".
            // For example, "05" becomes "0", while "0.5" is left as it is.
            if (text.toString().startsWith("0")
                    && text.toString().trim().length() > 1) {
                if (!text.toString().substring(1, 2).equals(".")) {
                    editTextMoney.setText(text.subSequence(0, 1));
                    editTextMoney.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the edits made by the watcher itself, so the button
            // state always follows the final text.
            enableLoginBtn();
        }
    };

    private void enableLoginBtn() {
        // The button is enabled exactly when the field is non-empty. Before the first edit, its
        // state comes from the layout.
        withdrawBtn.setEnabled(editTextMoney.getText().length() != 0);
    }
}
