/*
 * Static helpers shared by screens: dialog dismissal through reflection, AES string encryption to
 * Base64 and back, intents for camera capture, gallery picking and cropping, and binding of task
 * JSON to buttons and list rows. The list-refresh methods find the first row whose "id" matches
 * and edit that JsonObject in place. They then call notifyDataSetChanged so the adapter redraws
 * from the same list it was given. The button binders read status fields from task JSON to choose
 * text, colors and click behavior. On the rejected-complaint click path, a reason is fetched off
 * the main thread and handed on through EventBus.
 */
package com.brarara.wcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.core.common.Params;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AssignmentComplainEvent;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.mine.CropperActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.FileUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class Common {
    /**
     * Sets the private mShowing field declared in the dialog's direct superclass to isAllow, then
     * dismisses. Both steps share one try block, so if the field is missing or access is denied,
     * the stack trace is printed and the dismiss is skipped too.
     */
    public static void closeDialog(DialogInterface dialog, boolean isAllow) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置mShowing变量
            field.set(dialog, isAllow);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param content 内容
     * @param encryptKey 密钥
     * */
    public static String encrypt(String content, String encryptKey) throws Exception {
        // The key bytes come from the platform default charset and must be 16, 24 or 32 bytes long
        // for AES, or init throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "AES/CBC/PKCS5PADDING"); //获得密钥

        // Cipher.getInstance("AES") leaves mode and padding to the provider default, so decrypt
        // must build its cipher with the same call to read this output back.
        Cipher cipher = Cipher.getInstance("AES");
            /*选择加密模式，传入上面的key*/
        cipher.init(Cipher.ENCRYPT_MODE, key);
            /*加密*/
        byte[] dncryptdata = cipher.doFinal(content.getBytes("utf-8"));
        // Base64.DEFAULT wraps long output with line breaks; decrypt decodes with the same flag.
        return Base64.encodeToString(dncryptdata, Base64.DEFAULT);
    }

    /**
     * @param encryptContent 加密内容
     * @param encryptKey 密钥
     *
     * */
    public static String decrypt(String encryptContent, String encryptKey) throws Exception {
        // Mirrors encrypt with the same key derivation and cipher name, so only text produced by
        // encrypt with the same key decodes. A wrong key or altered input can make doFinal throw,
        // and the exception propagates to the caller.
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "AES/CBC/PKCS5PADDING"); //获得密钥

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] contentByte = Base64.decode(encryptContent.getBytes(), Base64.DEFAULT);
        byte[] resultByte = cipher.doFinal(contentByte);
        return new String(resultByte, "utf-8");
    }

    /**
     * 拍照
     */
    public static void takePhoto(Activity activity, int requestCode) {
        // The output Uri comes from FileUtil. Because EXTRA_OUTPUT is set, the camera writes the
        // full image to that Uri instead of returning it in the result intent, and the result
        // arrives under requestCode.
        takePhoto(activity, FileUtil.getOutputMediaFileUri(activity, 1), requestCode);
    }

    public static void takePhoto(Activity activity, Uri uri, int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ActivityUtility.switchTo(activity, intent, requestCode);
    }

    public static void takePhoto(Activity activity, File file, int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile throws IllegalArgumentException unless this authority matches a
        // FileProvider declared in the manifest whose paths cover the file. The content Uri lets
        // the separate camera app write into the file.
        Uri uri = FileProvider.getUriForFile(activity, "com.gigagigs.gigagigs.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ActivityUtility.switchTo(activity, intent, requestCode);
    }

    public static void selectImage(Activity activity, int requestCode) {
        // The picked image's Uri comes back as the data of the result intent under requestCode.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ActivityUtility.switchTo(activity, intent, requestCode);
    }

    /**
     * The request code is fixed at 3002, so the caller's onActivityResult must check that value.
     * cropType travels as the "type" extra and the source image as the intent data.
     */
    public static void cropImage(Activity activity, int cropType, Uri uri) {
        Intent intent = new Intent(activity, CropperActivity.class);
        intent.putExtra("type", cropType);
        intent.setData(uri);
        ActivityUtility.switchTo(activity, intent, 3002);
    }

    public static void setGroupStatus(JsonObject jsonObject, Button getButton) {
        String apply = ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_get);
        String geted = ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_apply_geted);
        String status = JsonUtil.jsonElementToString(jsonObject.get("customerGroupStatus"));
        // A non-empty customerGroupStatus means the group was already applied for, so the button
        // shows the applied text and is disabled. Otherwise it is re-enabled with the apply text,
        // which also resets a recycled row.
        if (CommonJsonCheckTools.isGroupHasApply(jsonObject)) {
            getButton.setText(geted);
            getButton.setEnabled(false);
        } else {
            getButton.setEnabled(true);
            getButton.setText(apply);
        }
    }

    /**
     * Styles the button from complainStatus once, at bind time. Status 1 disables it with the
     * applied look; status 3 shows the failure look with an end icon; any other value keeps the
     * button's existing style. The click listener captures these bind-time values, so a later
     * change in the JSON needs a fresh call.
     */
    public static void setRejectedTasksStatus(Context context, Button btn, JsonObject jsonObject){
        long assignmentId = JsonUtil.jsonElementToLong((jsonObject.get("assignmentId")));
        int complainStatus = JsonUtil.jsonElementToInteger((jsonObject.get("complainStatus")));

        if (complainStatus == 1){
            btn.setEnabled(false);
            btn.setText(context.getResources().getString(R.string.msg_com1));
            btn.setTextColor(context.getResources().getColor(R.color.applied));
            btn.setBackgroundResource(R.drawable.selector_task_yishensuitem_btn);
            btn.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }else if(complainStatus == 3){
            btn.setText(context.getResources().getString(R.string.msg_com_fail));
            btn.setTextColor(context.getResources().getColor(R.color.apply_fail));
            btn.setBackgroundResource(R.drawable.selector_task_shensushibaitem_btn);
            btn.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.icon_task_shensushibai),null);
        }
        btn.setOnClickListener(view -> {
            // Status 0 opens the complaint page for this assignment in WebActivity, using request
            // code 1.
            if (complainStatus == 0){
                Params param = new Params();
                param.put("title", context.getResources().getString(R.string.msg_com));
                param.put("url", "https://m.tasks.example/complain/index.html?assignmentId=" + assignmentId);
                param.put("isClickShensuButton", true);
                ActivityUtility.switchTo(context, WebActivity.class, param, 1);
            }else  if (complainStatus == 3 && assignmentId != 0){
                Map<String, Object> params = new HashMap<>();
                params.put("assignmentId", assignmentId);
                btn.setEnabled(false);
                // The request is subscribed on the io scheduler and observed on the main thread,
                // so the button changes in both callbacks run on the UI thread.
                TaskService.getInstance().getComplainRejectedReasonV2_2(context,params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                btn.setEnabled(true);
                            }
                        })
                        .subscribe(new WcsSubscriber(context) {
                            @Override
                            public void success(JsonObject response) {
                                btn.setEnabled(true);
                                // Only a non-empty response posts its "reason" as an
                                // AssignmentComplainEvent.
                                if (StringUtils.isNotEmpty(response.toString())){
                                    String reason =  JsonUtil.jsonElementToString(response.get("reason"));
                                    EventBus.getDefault().post(new AssignmentComplainEvent(reason));
                                }
                            }
                        });
            }

        });
    }

    /**
     * Finds the first row whose "id" equals taskId. Status 9 removes that row; any other status
     * writes assignmentStatus and assignmentId into it. Example: rows with ids [5, 7], taskId 7
     * and status 9 leave [5]. The break right after remove keeps the loop from indexing past the
     * shrunken list. notifyDataSetChanged runs even when nothing matched.
     */
    public static void refreshTaskList(ArrayList<JsonObject> dataList, EasyAdapter<JsonObject> adapter, long taskId, int assignmentStatus, long assignmentId) {
        long taskIdInArray;
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            taskIdInArray = JsonUtil.jsonElementToLong(dataList.get(i).get("id"));

            if (taskIdInArray == taskId) {
                if (assignmentStatus == 9) {
                    dataList.remove(i);
                    break;
                }
                dataList.get(i).addProperty("assignmentStatus", assignmentStatus);
                dataList.get(i).addProperty("assignmentId", assignmentId);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies assignmentStatus, assignmentId, submitDuration and assignmentUpdateTime from the
     * apply response into the first row whose "id" equals id. addProperty overwrites existing keys
     * and the row keeps its other fields.
     */
    public static void refreshStatusForApply(ArrayList<JsonObject> dataList, EasyAdapter<JsonObject> adapter, long id, JsonObject object){
        int length = dataList.size();

        long taskIdInArray;
        int assignmentStatus = JsonUtil.jsonElementToInteger(object.get("assignmentStatus"));
        long assignmentId = JsonUtil.jsonElementToLong(object.get("assignmentId"));
        int submitDuration = JsonUtil.jsonElementToInteger(object.get("submitDuration"));
        String assignmentUpdateTime = JsonUtil.jsonElementToString(object.get("assignmentUpdateTime"));
        for (int i = 0; i < length; i++) {
            taskIdInArray = JsonUtil.jsonElementToLong(dataList.get(i).get("id"));

            if (taskIdInArray == id) {
                dataList.get(i).addProperty("assignmentStatus", assignmentStatus);
                dataList.get(i).addProperty("assignmentId", assignmentId);
                dataList.get(i).addProperty("submitDuration", submitDuration);
                dataList.get(i).addProperty("assignmentUpdateTime", assignmentUpdateTime);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the first matching row with the fixed assignmentStatus 6; no response value is read.
     */
    public static void refreshStatusForAbort(ArrayList<JsonObject> dataList, EasyAdapter<JsonObject> adapter, long id){
        int length = dataList.size();

        long taskIdInArray;
        for (int i = 0; i < length; i++) {
            taskIdInArray = JsonUtil.jsonElementToLong(dataList.get(i).get("id"));

            if (taskIdInArray == id) {
                dataList.get(i).addProperty("assignmentStatus", 6);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are matched on itemId, and customerGroupStatus and updateTime are copied from the
     * response into the first match.
     */
    public static void refreshStatusForApplyGroup(ArrayList<JsonObject> dataList, EasyAdapter<JsonObject> adapter, long itemId, JsonObject jsonObject){

        int length = dataList.size();
        int customerGroupStatus = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
        long id = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        String updateTime = JsonUtil.jsonElementToString(jsonObject.get("updateTime"));
        long taskIdInArray;
        for (int i = 0; i < length; i++) {

            taskIdInArray = JsonUtil.jsonElementToLong(dataList.get(i).get("id"));

            if (taskIdInArray == itemId) {
                dataList.get(i).addProperty("customerGroupStatus", customerGroupStatus);
                dataList.get(i).addProperty("updateTime", updateTime);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * taskTime names a preference holding a previously stored key. When that stored key differs
     * from the current key, the preference named by the stored key is overwritten with an empty
     * string. The result is the boolean stored under key, or false when absent. Example: the
     * preference named by taskTime holds "A" and key is "B"; preference "A" becomes "" and the
     * flag under "B" is returned. The preference named by taskTime is not rewritten here.
     */
    public static boolean isTodayDone(Context context, String key, String taskTime) {
        String savedTaskTime = SharedPrefsUtils.getStringPreference(context, taskTime);
        //判断超时时间是否为空，以及当前时间是否为超时的同一天
        if (!StringUtils.isEmpty(savedTaskTime)) {
            if (!savedTaskTime.equals(key)) {
                SharedPrefsUtils.setStringPreference(context, savedTaskTime, "");
            }
        }
        //获取完成申请状态
        return SharedPrefsUtils.getBooleanPreference(context, key, false);
    }

    /**
     * Sets the ListView's height to the total of its rows plus dividers. Each row is built with
     * getView and measured with spec 0, which is unspecified, so width-dependent rows may measure
     * differently than on screen. Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 =
     * 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight()) * (listAdapter.getCount() - 1);
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * TaskActivity receives the task's "id" and "title" under the Params keys "id" and
     * "taskTitle".
     */
    public static void switchToTaskDetail(Context context, JsonObject jsonObject) {
        long itemId = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        String taskTitle = JsonUtil.jsonElementToString(jsonObject.get("title"));
        Params params = new Params();
        params.put("id", itemId);
        params.put("taskTitle", taskTitle);
        ActivityUtility.switchTo(context, TaskActivity.class, params);
    }
}
