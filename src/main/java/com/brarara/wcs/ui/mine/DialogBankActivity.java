/*
 * Shows a list of banks fetched from AdminService and lets the user pick one with radio buttons.
 * Confirming returns the chosen bank's code and name as the activity result. getBankInfo requests
 * the list on the io scheduler and, on success, hands the "banks" array to ListDialogAdapter. The
 * adapter keeps the checked row in a map keyed by position. While drawing the checked row, it
 * writes that bank into the activity's id and name fields, which the positive button then reads.
 * The negative button just finishes without setting a result.
 */
package com.brarara.wcs.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.FileService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class DialogBankActivity extends Activity {
    private ProgressDialog dialog;
    private ListView listviewSort;
    private TextView positiveButton, negativeButton;
    FileService fileService;
    JsonArray list;
    /**
     * Written only by the adapter while it draws a checked row, so it stays null until a selection
     * has been drawn.
     */
    String id;
    String name;

    public DialogBankActivity() {
        this.fileService = FileService.getInstance();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dialog);
        this.positiveButton = (TextView) this.findViewById(R.id.positiveButton);
        this.negativeButton = (TextView) this.findViewById(R.id.negativeButton);
        this.listviewSort = (ListView) this.findViewById(R.id.listview_sort1);
        this.getBankInfo();
        this.negativeButton.setOnClickListener(view -> DialogBankActivity.this.finish());
        this.positiveButton.setOnClickListener(view -> {
            // A result is returned only once a bank code is present, with result code 1 and extras
            // bankCode and bankName. With no selection, tapping confirm leaves the dialog open.
            if (StringUtils.isNotEmpty(DialogBankActivity.this.id)) {
                final Intent data = new Intent();
                data.putExtra("bankCode", DialogBankActivity.this.id);
                data.putExtra("bankName", DialogBankActivity.this.name);
                DialogBankActivity.this.setResult(1, data);
                DialogBankActivity.this.finish();
            }
        });
    }

    private void getBankInfo() {
        // Work runs on the io scheduler and results arrive on the main thread, so success can set
        // the ListView adapter directly. The doOnError handler is empty and adds nothing on
        // failure.
        AdminService.getInstance().getBankInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(DialogBankActivity.this) {
                    @Override
                    public void success(JsonObject res) {
                        Logger.json("" + res);
                        // The "banks" element becomes the adapter's data. Each entry is read as an
                        // object with bankName and bankCode members.
                        final JsonArray array = JsonUtil.jsonElementToArray(res.get("banks"));
                        DialogBankActivity.this.listviewSort.setAdapter(new ListDialogAdapter(DialogBankActivity.this, array));
                    }
                });
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.closePrgDlg();
        this.dialog = null;
    }

    private void closePrgDlg() {
        // Dismisses only when a dialog exists and is currently showing, so calling this with no
        // dialog does nothing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    class ListDialogAdapter extends BaseAdapter {
        private JsonArray list;
        private LayoutInflater inflater;
        private Context context;
        private JsonArray jsonArray;
        // checked state of each radio button, keyed by list position
        private HashMap<String, Boolean> states;

        public ListDialogAdapter(final Context context, final JsonArray list) {
            this.states = new HashMap<>();
            this.list = list;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(final int arg0) {
            return this.list.get(arg0);
        }

        public long getItemId(final int arg0) {
            return arg0;
        }

        public View getView(final int position, final View convertView, final ViewGroup arg2) {
            ViewHolder holder;
            View view;
            // The first use of a row inflates the item layout and caches its views in a ViewHolder
            // set as the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.listview_dialogbank_item, (ViewGroup) null);
                holder.textViewName = (TextView) view.findViewById(R.id.textView_name_dialog);
                holder.layout_select = (RelativeLayout) view.findViewById(R.id.layout_select);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The radio button is looked up and stored in the holder on every call. The click
            // listener captures this call's position, so it has to be reinstalled whenever a
            // recycled row shows a different position.
            final RadioButton radio = holder.radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // All recorded positions are set to false, then the clicked position gets the
                    // radio's new state, and a redraw leaves at most one row checked. For example,
                    // with rows 0 to 4 drawn, tapping row 2 gives {0:false, 1:false, 2:true,
                    // 3:false, 4:false}.
                    for (final String key : ListDialogAdapter.this.states.keySet()) {
                        ListDialogAdapter.this.states.put(key, false);
                    }
                    ListDialogAdapter.this.states.put(String.valueOf(position), radio.isChecked());
                    ListDialogAdapter.this.notifyDataSetChanged();
                }
            });
            boolean res = false;
            // A missing or false entry counts as unchecked and is stored as false, so every drawn
            // position gains a key that the click loop will reset later.
            if (this.states.get(String.valueOf(position)) == null || this.states.get(String.valueOf(position)) == false) {
                res = false;
                this.states.put(String.valueOf(position), false);
            } else {
                res = true;
            }
            holder.radioButton.setChecked(res);
            // The selection reaches the activity only when the checked row is drawn, which happens
            // through the redraw that notifyDataSetChanged triggers after a click.
            if (res) {
                final JsonObject jsonObject = this.list.get(position).getAsJsonObject();
                Logger.json("" + jsonObject);
                DialogBankActivity.this.name = JsonUtil.jsonElementToString(jsonObject.get("bankName"));
                DialogBankActivity.this.id = JsonUtil.jsonElementToString(jsonObject.get("bankCode"));
            }
            // Every row's label is the entry's bankName, whether or not the row is checked.
            final String content = JsonUtil.jsonElementToString(this.list.get(position).getAsJsonObject().get("bankName"));
            holder.textViewName.setText( content );
            return view;
        }

        class ViewHolder {
            RadioButton radioButton;
            RelativeLayout layout_select;
            TextView textViewName;
        }

    }
}
