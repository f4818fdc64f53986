/*
 * Renders one editable profile row from a JSON item holding name, value, allowUpdate and seq, and
 * turns a tap on the row into an edit. onSetValues fills the title, value and empty-value hint on
 * each bind, while onSetListeners installs one click listener per holder that reads the bound item
 * afresh on every tap. The tap is routed by which localized label the item's name contains,
 * opening a fixed choice list, a date picker or a separate input screen. A choice or date that
 * differs from the shown text is written into the value view and handed to executeSaveSelect,
 * which posts an InputInfoEvent on the default EventBus carrying seq and either a list index or a
 * date string.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.InputInfoEvent;
import com.brarara.wcs.ui.account.InputInfoActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_userinfo_item)
public class UserInfoViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.tv_title)
    TextView     tv_title;
    @ViewId(R.id.tv_value)
    TextView     tv_value;
    @ViewId(R.id.layout_item)
    View         layout_item;
    /**
     * Extra block shown only on the row at adapter position 3; onSetValues sets its visibility on
     * every bind.
     */
    @ViewId(R.id.layout_infoSubscribe)
    View         layout_infoSubscribe;
    private boolean isCanUpte = true;

    public UserInfoViewHolder(View view) {
        super(view);
    }

    /**
     * Called on every bind, including when a recycled holder is reused for another row, so any
     * view property it touches must be set on each path or it carries over from the previous item.
     */
    @Override
    public void onSetValues(final JsonObject item, PositionInfo positionInfo) {
        // Stores the position on the row view itself so the click listener, which is created once
        // per holder, can read it back with getTag at tap time.
        layout_item.setTag(positionInfo);
        // Both fields are read as strings through JsonUtil; value is then tested by length, so an
        // empty string counts as no value and takes the hint path.
        final String name = JsonUtil.jsonElementToString(item.get("name"));
        String value = JsonUtil.jsonElementToString(item.get("value"));
        int position = positionInfo.getPosition();
        // Visibility is set on both branches so a reused holder forgets the block: a holder bound
        // first at position 3 and then at position 5 goes VISIBLE and then GONE.
        if (position == 3) {
            layout_infoSubscribe.setVisibility(View.VISIBLE);
        } else {
            layout_infoSubscribe.setVisibility(View.GONE);
        }
        isCanUpte = JsonUtil.jsonElementToInteger(item.get("allowUpdate")) == 1 ? true : false;
        // An empty value gets a hint made of the shared prompt string directly followed by the
        // item's name, so prompt P and name N give the hint "PN" with no separator. A non-empty
        // value leaves the hint as it was, but it is not visible while text is present.
        if (value.length() < 1) {
            if (name.contains(getContext().getResources().getString(R.string.msg_user_mail))) {
                tv_value.setHint(getContext().getResources().getString(R.string.inputYourmsg) + JsonUtil.jsonElementToString(item.get("name")));
            } else {
                tv_value.setHint(getContext().getResources().getString(R.string.inputYourmsg) + JsonUtil.jsonElementToString(item.get("name")));
            }
        }

        //设置标题
        if (!StringUtils.isEmpty(name)) {
            // Only reached for a non-empty name; an empty one leaves whatever title the reused
            // view last showed.
            tv_title.setText(name);
        }
        //设置值
        if (!StringUtils.isEmpty(value)) {
            // An empty value clears the current text. The hint above only shows when that
            // text is empty.
            tv_value.setText(value);
        } else {
            tv_value.setText("");
        }
    }

    /**
     * Runs once per holder rather than per bind, so the listener must not capture item fields; it
     * calls getItem() on each tap to see the item bound at that moment, and the whole row is the
     * tap target.
     */
    @Override
    public void onSetListeners() {
        super.onSetListeners();
        layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionInfo tmpInfo = (PositionInfo) layout_item.getTag();
                final String name = JsonUtil.jsonElementToString(getItem().get("name"));
                // seq is read once per tap and captured as final by the dialog callbacks below, so
                // a later pick still refers to the item that was bound when the row was tapped.
                final int seq = JsonUtil.jsonElementToInteger(getItem().get("seq"));
                // Rows with allowUpdate equal to 0 only show a toast and open no editor; any other
                // value falls through to the name checks.
                if (JsonUtil.jsonElementToInteger(getItem().get("allowUpdate")) == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_user), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The editor is chosen by substring match of the name against localized labels,
                // tested in this order: sex, birthday, mail, income, baby, education. The first
                // match wins and a name matching none does nothing, so a name holding two labels
                // is handled by whichever is tested first.
                if (name.contains(getContext().getResources().getString(R.string.msg_user_sex))) {
                    // The position in this array is the index posted for a choice, so the first
                    // entry posts 0 and the second 1; reordering the entries changes the values
                    // sent.
                    final String[] items = new String[]{getContext().getResources().getString(R.string.msg_user_man),
                            getContext().getResources().getString(R.string.msg_user_woman)};
                    // Closing the list by back or by tapping outside invokes no item callback, so
                    // nothing is posted or changed.
                    new AlertDialog.Builder(getContext())
                            .setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped list position. Picking the label already
                                    // shown only rewrites the same text and closes the dialog; a
                                    // different label updates the view first and then posts the
                                    // event with that position.
                                    switch (which) {
                                        case 0:
                                            if (tv_value.getText().toString().trim().equals(items[0])) {
                                                tv_value.setText(items[0]);
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[0]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 0, "", items[0]);
                                            }
                                            break;
                                        case 1:
                                            if (tv_value.getText().toString().trim().equals(items[1])) {
                                                tv_value.setText(items[1]);
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[1]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 1, "", items[1]);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                } else if (name.contains(getContext().getResources().getString(R.string.msg_user_bir))) {
                    // Starts from the current date; when the shown text is non-empty and parses,
                    // the picker opens on that date instead. A ParseException is printed and the
                    // picker still opens on today.
                    Calendar calendar = Calendar.getInstance();
                    // The shared formatter from DateUtil must accept the text this row shows,
                    // including the year-month-day strings built in onDateSet, or reopening the
                    // picker falls back to today.
                    SimpleDateFormat sdf = DateUtil.DATETIME_FORMATTER_USERPROFILE;
                    try {
                        // The trimmed length check keeps an empty row from being parsed; parse
                        // itself is given the untrimmed text.
                        if (tv_value.getText().toString().trim().length() > 0) {
                            calendar.setTime(sdf.parse(tv_value.getText().toString()));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Calendar.MONTH is zero-based, the same as the month the picker takes and
                    // returns, so it is passed through unchanged.
                    new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The old text is read before setText overwrites it, which is what
                            // lets the comparison below tell whether the date changed.
                            String oldDate = tv_value.getText().toString().trim();
                            // The picker's month is zero-based, so 1 is added. Month and day are
                            // padded to two digits: year 1990, monthOfYear 2 and dayOfMonth 5 give
                            // "1990-03-05".
                            String month = (monthOfYear + 1) + "";
                            String day = dayOfMonth + "";
                            String newDate = year + "-" + ((month.length() < 2) ? "0" + month : month) + "-" + ((day.length() < 2) ? "0" + day : day);
                            // The view shows the picked date right away, whether or not anything
                            // is posted.
                            tv_value.setText(newDate);
                            // Reselecting the shown date posts nothing. A change goes out with
                            // index -1, which makes executeSaveSelect use the string form,
                            // carrying the date as both value and display text.
                            if (oldDate.equals(newDate)) {
                                return;
                            } else {
                                executeSaveSelect(seq, -1, newDate, newDate);
                            }
                        }
                    }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
                } else if (name.contains(getContext().getResources().getString(R.string.msg_user_mail))) {
                    // Mail opens a separate input screen instead of a dialog; nothing is posted
                    // and the row text is not changed here.
                    Params params = new Params();
                    // info carries the mail label resource string, not the row's name, so the
                    // screen gets the bare label even when the name contains more text; seq goes
                    // alongside it.
                    params.put("info", getContext().getResources().getString(R.string.msg_user_mail));
                    params.put("seq", seq);
                    ActivityUtility.switchTo(getContext(), InputInfoActivity.class, params, 12);
                } else if (name.contains(getContext().getResources().getString(R.string.wage_income))) {
                    // Thirteen income labels; as with the other lists the array position is the
                    // posted index, so the third entry posts 2.
                    final String[] items = new String[]{getContext().getResources().getString(R.string.msg_user_income1),
                            getContext().getResources().getString(R.string.msg_user_income2),
                            getContext().getResources().getString(R.string.msg_user_income3),
                            getContext().getResources().getString(R.string.msg_user_income4),
                            getContext().getResources().getString(R.string.msg_user_income5),
                            getContext().getResources().getString(R.string.msg_user_income6),
                            getContext().getResources().getString(R.string.msg_user_income7),
                            getContext().getResources().getString(R.string.msg_user_income8),
                            getContext().getResources().getString(R.string.msg_user_income9),
                            getContext().getResources().getString(R.string.msg_user_income10),
                            getContext().getResources().getString(R.string.msg_user_income11),
                            getContext().getResources().getString(R.string.msg_user_income12),
                            getContext().getResources().getString(R.string.msg_user_income13)};
                    new AlertDialog.Builder(getContext())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each case differs only by its index. Unlike the sex list,
                                    // picking the label already shown just closes the dialog
                                    // without rewriting the text.
                                    switch (which) {
                                        case 0:
                                            if (tv_value.getText().toString().trim().equals(items[0])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[0]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 0, "", items[0]);
                                            }
                                            break;
                                        case 1:
                                            if (tv_value.getText().toString().trim().equals(items[1])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[1]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 1, "", items[1]);
                                            }
                                            break;
                                        case 2:
                                            if (tv_value.getText().toString().trim().equals(items[2])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[2]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 2, "", items[2]);
                                            }
                                            break;
                                        case 3:
                                            if (tv_value.getText().toString().trim().equals(items[3])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[3]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 3, "", items[3]);
                                            }
                                            break;
                                        case 4:
                                            if (tv_value.getText().toString().trim().equals(items[4])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[4]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 4, "", items[4]);
                                            }
                                            break;
                                        case 5:
                                            if (tv_value.getText().toString().trim().equals(items[5])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[5]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 5, "", items[5]);
                                            }
                                            break;
                                        case 6:
                                            if (tv_value.getText().toString().trim().equals(items[6])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[6]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 6, "", items[6]);
                                            }
                                            break;
                                        case 7:
                                            if (tv_value.getText().toString().trim().equals(items[7])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[7]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 7, "", items[7]);
                                            }
                                            break;
                                        case 8:
                                            if (tv_value.getText().toString().trim().equals(items[8])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[8]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 8, "", items[8]);
                                            }
                                            break;
                                        case 9:
                                            if (tv_value.getText().toString().trim().equals(items[9])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[9]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 9, "", items[9]);
                                            }
                                            break;
                                        case 10:
                                            if (tv_value.getText().toString().trim().equals(items[10])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[10]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 10, "", items[10]);
                                            }
                                            break;
                                        case 11:
                                            if (tv_value.getText().toString().trim().equals(items[11])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[11]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 11, "", items[11]);
                                            }
                                            break;
                                        case 12:
                                            if (tv_value.getText().toString().trim().equals(items[12])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[12]);
                                                dialog.dismiss();
                                                executeSaveSelect(seq, 12, "", items[12]);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                } else if (name.contains(getContext().getResources().getString(R.string.msg_user_baby))) {
                    // Two labels, posting 0 or 1 by their array position.
                    final String[] items = new String[]{getContext().getResources().getString(R.string.msg_user_nobaby),
                            getContext().getResources().getString(R.string.msg_user_yesbaby)};
                    new AlertDialog.Builder(getContext())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here the event is posted before the dialog is dismissed; the
                                    // order does not change what is posted, since seq, index and
                                    // label are all fixed before either call.
                                    switch (which) {
                                        case 0:
                                            if (tv_value.getText().toString().trim().equals(items[0])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[0]);
                                                executeSaveSelect(seq, 0, "", items[0]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 1:
                                            if (tv_value.getText().toString().trim().equals(items[1])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[1]);
                                                executeSaveSelect(seq, 1, "", items[1]);
                                                dialog.dismiss();
                                            }
                                            break;
                                    }
                                }
                            }).show();

                } else if (name.contains(getContext().getResources().getString(R.string.education))) {
                    //选择学历
                    final String[] items = new String[]{getContext().getResources().getString(R.string.msg_user_edu1),
                            getContext().getResources().getString(R.string.msg_user_edu2),
                            getContext().getResources().getString(R.string.msg_user_edu3),
                            getContext().getResources().getString(R.string.msg_user_edu4),
                            getContext().getResources().getString(R.string.msg_user_edu5),
                            getContext().getResources().getString(R.string.msg_user_edu6),
                            getContext().getResources().getString(R.string.msg_user_edu7)};
                    // Seven education labels, posting 0 to 6 by their array position.
                    new AlertDialog.Builder(getContext())
                            .setItems(items, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same pattern as the baby list: an unchanged choice only
                                    // dismisses, while a new one updates the text, posts the event
                                    // and then dismisses.
                                    switch (which) {
                                        case 0:
                                            if (tv_value.getText().toString().trim().equals(items[0])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[0]);
                                                executeSaveSelect(seq, 0, "", items[0]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 1:
                                            if (tv_value.getText().toString().trim().equals(items[1])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[1]);
                                                executeSaveSelect(seq, 1, "", items[1]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 2:
                                            if (tv_value.getText().toString().trim().equals(items[2])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[2]);
                                                executeSaveSelect(seq, 2, "", items[2]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 3:
                                            if (tv_value.getText().toString().trim().equals(items[3])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[3]);
                                                executeSaveSelect(seq, 3, "", items[3]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 4:
                                            if (tv_value.getText().toString().trim().equals(items[4])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[4]);
                                                executeSaveSelect(seq, 4, "", items[4]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 5:
                                            if (tv_value.getText().toString().trim().equals(items[5])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[5]);
                                                executeSaveSelect(seq, 5, "", items[5]);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 6:
                                            if (tv_value.getText().toString().trim().equals(items[6])) {
                                                dialog.dismiss();
                                            } else {
                                                tv_value.setText(items[6]);
                                                executeSaveSelect(seq, 6, "", items[6]);
                                                dialog.dismiss();
                                            }
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    private JsonArray jsonArraUserSelectOption = new JsonArray();
    private ListAdapter listAdapter;
    private void saveToJsonArray(int index, String value) {
        JsonObject object = new JsonObject();
        if (index != -1) {
            object.addProperty("value", index);
        } else {
            object.addProperty("value", value);
        }
        object.addProperty("seq", JsonUtil.jsonElementToInteger(getItem().get("seq")));//传入的是seq
        jsonArraUserSelectOption.add(object);
    }

    private void saveOptionToServer() {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        JsonObject profilesItem = new JsonObject();
        profilesItem.add("profiles", jsonArraUserSelectOption);
        requestParams.put("profiles", profilesItem);
        UserService.getInstance().updateMyProfilesV2_2(requestParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(getContext()) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (jsonObject.get("status").getAsInt() == 0) {
                            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_save_success), 2000).show();
                        } else {
                            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_save_fail), 2000).show();
                        }
                    }
                });
    }

    private MyInfoActivity actvity = (MyInfoActivity) getContext();

    /**
     * Picks the event constructor by index: -1 is the marker for a free-form value such as a date,
     * so list choices must keep indexes of 0 or more, and value is ignored whenever index is not
     * -1. viewShow is the text already put in the row and travels with the event either way. For
     * example income choice 4 posts InputInfoEvent(seq, 4, label), while a date posts
     * InputInfoEvent(seq, "1990-03-05", "1990-03-05").
     */
    private void executeSaveSelect(int seq, int index, String value, String viewShow) {
        if (index != -1) {
            EventBus.getDefault().post(new InputInfoEvent(seq, index, viewShow));
        } else {
            EventBus.getDefault().post(new InputInfoEvent(seq, value, viewShow));
        }
    }
}
