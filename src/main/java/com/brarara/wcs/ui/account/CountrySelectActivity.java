/*
 * Lists the countries returned by AdminService as a pick list and reports the chosen one to the
 * activity that started it. initData fetches the list and stores the array, which both the adapter
 * and the item click handler index by position. A pick returns result code 1 with "imageUrl" and
 * "countryCode" extras, both as strings; the cancel button returns -2 with no data.
 */
package com.brarara.wcs.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AdminService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * Extends the plain Activity, so it manages its own lifecycle calls rather than going through the
 * shared base activity.
 */
public class CountrySelectActivity extends Activity {

    private TextView negativeButton;
    private ListView listViewSort;
    private ProgressDialog dialog;

    /**
     * Null until the countries request succeeds; the adapter is attached at that same moment, so
     * no row can be clicked before it is filled.
     */
    JsonArray jsonElements;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        listViewSort = (ListView) findViewById(R.id.listview_sort1);
        initData();
        // Result code -2 carries no intent, and the caller only acts on code 1.
        negativeButton.setOnClickListener(view -> {
            setResult(-2, null);
            finish();
        });
        listViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into the stored array because the adapter displays
                // that same array in order.
                JsonObject jsonObject = jsonElements.get(position).getAsJsonObject();
                Intent countryData = new Intent();
                countryData.putExtra("imageUrl",JsonUtil.jsonElementToString(jsonObject.get("icon")));
                // The code is returned as a string; the caller parses it with Integer.parseInt.
                countryData.putExtra("countryCode",JsonUtil.jsonElementToString(jsonObject.get("code")));
                setResult(1, countryData);
                finish();
            }
        });
        // Touches outside the window do not close it, so the result comes only from a pick or the
        // cancel button.
        setFinishOnTouchOutside(false);
    }

    private void initData() {
        AdminService.getInstance().getCountries()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        jsonElements = JsonUtil.jsonElementToArray(data.get("countries"));
                        listViewSort.setAdapter(new ListDialogAdapter(CountrySelectActivity.this, jsonElements));
                    }
                });
    }


    /**
     * Shows each country object's "displayName" and "icon"; getItem returns the raw JSON element
     * and the item id is simply the position.
     */
    class ListDialogAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private JsonArray jsonArray;

        public ListDialogAdapter(Context context, JsonArray jsonArray) {
            super();
            this.jsonArray = jsonArray;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return jsonArray.size();
        }

        @Override
        public Object getItem(int position) {
            return jsonArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and caches its two child views
            // in a ViewHolder tag so reused rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_dialog_item, null);
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textView_country);
                viewHolder.imageViewCountry = (ImageView) convertView.findViewById(R.id.imageView_country);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JsonObject jsonObject = jsonArray.get(position).getAsJsonObject();
            viewHolder.textViewName.setText(JsonUtil.jsonElementToString(jsonObject.get("displayName")));
            ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(jsonObject.get("icon")), viewHolder.imageViewCountry);

            return convertView;
        }


        class ViewHolder {
            TextView textViewName;
            ImageView imageViewCountry;

        }
    }


    /**
     * Dismisses any progress dialog still showing and drops the reference once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closePrgDlg();
        dialog = null;
    }
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
