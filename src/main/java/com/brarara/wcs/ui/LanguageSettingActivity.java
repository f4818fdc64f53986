/*
 * Lets the user pick the app language from a server-supplied list and apply it. Each list item is
 * a JSON object whose selectLanguage property is "1" for the chosen entry and "0" otherwise;
 * loading sets it from the system language, taps move it through changeState, and
 * getSelectLanguage reads it back. Saving sends the choice to the server as a number, stores it
 * locally and relaunches the app's launch activity in a fresh task.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SupportLanguagesViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class LanguageSettingActivity extends BaseWebViewActivity {
    @BindView(R.id.listview)
    ListView listView;
    private ArrayList<JsonObject> mList;
    private EasyAdapter<JsonObject> mAdapter;

    private MenuItem saveItem;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_language_setting);
        ButterKnife.bind(this);
        mList = new ArrayList<>();

        mAdapter = new EasyAdapter<>(this, SupportLanguagesViewHolder.class, mList);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on a language other than the current selection changes state; if
                // nothing is selected yet, getSelectLanguage is null and any tap selects.
                if (!JsonUtils.jsonElementToString(mList.get(position).get("language")).equals(getSelectLanguage())) {
                    changeState(position);
                    mAdapter.notifyDataSetChanged();

                }
            }
        });


        // Marks the entry whose language equals the system language as selected; if none matches,
        // nothing is selected and saving does nothing until the user taps an entry.
        AdminService.getInstance().getSupportLanguages().subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                JsonArray languages = JsonUtils.jsonElementToArray(response.get("languages"));
                String systemLanuage = SystemService.getInstance().getLanguage();
                for (JsonElement element : languages) {
                    JsonObject tempJsonElement = JsonUtils.jsonElementToJsonObject(element);
                    if (JsonUtils.jsonElementToString(tempJsonElement.get("language")).equals(systemLanuage)) {
                        tempJsonElement.addProperty("selectLanguage","1");
                        mList.add(tempJsonElement);
                    } else {
                        tempJsonElement.addProperty("selectLanguage","0");
                        mList.add(tempJsonElement);
                    }
                }


                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the flag on every item so that only position holds "1"; with three items and position
     * 2, the flags become 0, 0, 1.
     */
    private void changeState(int position){
        int size = mList.size();
        for (int i=0;i<size; i++){
            JsonObject object = mList.get(i);
            object.remove("selectLanguage");
            if (i==position){
                object.addProperty("selectLanguage","1");
            }else {
                object.addProperty("selectLanguage","0");

            }
        }
    }

    /**
     * Maps the language code to the server's numeric index: zh 1, ms 2, vi 3, km 4, and any other
     * code 0. The request runs on the io scheduler and its result is handled on the main thread.
     */
    private void updateLanguage(String language){
        int languageIndex=0;
        switch (language){
            case "zh":
                languageIndex = 1;
                break;
            case "ms":
                languageIndex = 2;
                break;
            case "vi":
                languageIndex = 3;
                break;
            case "km":
                languageIndex = 4;
                break;
        }
        UserService.getInstance().updateLanguage(languageIndex)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(
                        new WcsSubscriber(this) {
                            @Override
                            public void success(JsonObject response) {
                                JsonUtils.jsonElementToInteger(response.get("status"));
                                System.out.print("hellohello  "+response);
                            }
                        }
                );
    }

    /**
     * Returns the language of the first entry flagged "1", or null when the list is empty or
     * nothing is flagged.
     */
    private String getSelectLanguage(){
        for (int i= 0,size=mList.size(); i<size; i++){
            JsonObject jsonObject = mList.get(i);
            if (JsonUtils.jsonElementToString(jsonObject.get("selectLanguage")).equals("1")){
                return JsonUtils.jsonElementToString(jsonObject.get("language"));
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_clearall, menu);

        saveItem = menu.findItem(R.id.menuItem_clearAll);
        saveItem.setTitle(getResources().getString(R.string.alipay_save));
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Saving acts only when a language is selected and it differs, ignoring case, from
                // the stored system language.
                if (StringUtils.isNotEmpty(getSelectLanguage()) && !(getSelectLanguage().equalsIgnoreCase(SystemService.getInstance().getLanguage()))) {
                    updateLanguage(getSelectLanguage());
                    SystemService.getInstance().setLanguage(getSelectLanguage());

                    //重启应用，让配置生效
                    Intent intent = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    // NEW_TASK with CLEAR_TASK clears the existing task, so the relaunched
                    // activity starts with no earlier screens beneath it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                return true;
            }
        });
        return true;
    }


}
