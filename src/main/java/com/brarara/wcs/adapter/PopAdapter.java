/*
 * Fills pop_list_adapter rows from a JsonArray of task objects, showing title, subject, reward,
 * points, a countdown, a distance, a badge and a recommend icon. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag, and reads every value from the JSON again on each
 * bind. The apply button opens the task's coordinates in an external map app chosen by
 * SystemService's edition check, falling back to a web map page when the app is missing. Tapping
 * the content area opens TaskActivity with the task id and title.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class PopAdapter extends BaseAdapter {

    private Context context;
    JsonArray jsonArray;

    public PopAdapter(JsonArray _jsonArray, Context _context) {
        jsonArray = _jsonArray;
        this.context = _context;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the JSON element at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the row's child views so findViewById runs once per inflated row; later binds fetch it
     * back from the tag.
     */
    class ViewHolder {
        TextView txtVDistance;
        RelativeLayout layoutContent;
        TextView txtVName;
        TextView txtVSubject;
        TextView txtVcountDownTimer;
        TextView txtVPrice;
        TextView txtVRewardPoint;
        ImageView imgBadge;
        ImageView imgVRecommend;
        ImageView btnApply;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // With a null root the inflated view has no parent yet, and the ListView attaches it
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_adapter, null);
            holder.txtVDistance = (TextView) convertView.findViewById(R.id.txt_distance);
            holder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content1);

            holder.txtVName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtVSubject = (TextView) convertView.findViewById(R.id.txt_goods);
            holder.txtVcountDownTimer = (TextView) convertView.findViewById(R.id.txtV_countdown);
            holder.txtVPrice = (TextView) convertView.findViewById(R.id.txtV_price);
            holder.txtVRewardPoint = (TextView) convertView.findViewById(R.id.txtV_score);
            holder.imgBadge = (ImageView) convertView.findViewById(R.id.img_badge);
            holder.imgVRecommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
            holder.btnApply = (ImageView) convertView.findViewById(R.id.btn_pop_apply);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonArray.get(position));


        final long taskId = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        final String title = JsonUtil.jsonElementToString(jsonObject.get("title"));
        String subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
        String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
        int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));

        int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));
        final int referrableFlag = JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag"));

        String taskRewardMin = JsonUtil.jsonElementToString(jsonObject.get("taskRewardMin"));


        // A referrableFlag of 0 hides the recommend icon; any other value shows it.
        if (referrableFlag == 0)
            holder.imgVRecommend.setVisibility(View.GONE);
        else
            holder.imgVRecommend.setVisibility(View.VISIBLE);


        // A missing badge uses INVISIBLE, not GONE, so the badge still keeps its space in the row.
        if (isHasBage(jsonObject)) {
            holder.imgBadge.setVisibility(View.VISIBLE);
            String badgeImageUrl = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
            ImageLoader.getInstance().displayImage(badgeImageUrl, holder.imgBadge);
        } else
            holder.imgBadge.setVisibility(View.INVISIBLE);

        final int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));

        holder.txtVName.setText(title);
        holder.txtVSubject.setText(subject);


        // Each branch sets the text because rows are recycled; a skipped branch would leave the
        // previous task's price. An empty or "0" rewardValue shows no price.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue))
            holder.txtVPrice.setText("");
        else {

            // A non-empty taskRewardMin selects the three-argument reward format; otherwise only
            // the unit and value are formatted.
            if (taskRewardMin != null && taskRewardMin.length() > 0) {
                holder.txtVPrice.setVisibility(View.VISIBLE);
                String assignmentReward = WcsConstants.getRewardValue(rewardUnitValue, taskRewardMin, rewardValue);
                holder.txtVPrice.setText(assignmentReward);
            } else {
                holder.txtVPrice.setVisibility(View.VISIBLE);
                String assignmentReward = WcsConstants.getRewardValue(rewardUnitValue, rewardValue);
                holder.txtVPrice.setText(assignmentReward);
            }
        }

        // A points value such as "50" is shown with the userinfo_point string appended; empty or
        // "0" clears it.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint))
            holder.txtVRewardPoint.setText(rewardPoint + context.getResources().getString(R.string.userinfo_point));
        else
            holder.txtVRewardPoint.setText("");

        // countdown is shown only for assignment statuses 4 and 3
        if (assignmentStatus == 4 ||
                assignmentStatus == 3) {
            String leftTime = "";

            // A submitDuration of -1 hides the countdown. Otherwise the left time is computed from
            // the duration and assignmentUpdateTime, using the group variant for group tasks, and
            // an empty result also hides it.
            int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));

            if (submitDuration == -1) {
                holder.txtVcountDownTimer.setVisibility(View.GONE);
            } else {
                String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
                if (CommonJsonCheckTools.isGroup(jsonObject))
                    leftTime = DateUtil.getLeftTimeForGroup(context, submitDuration, assignmentUpdateTime);
                else
                    leftTime = DateUtil.getLeftTime(context, submitDuration, assignmentUpdateTime);

                if (StringUtils.isNotEmpty(leftTime)) {
                    holder.txtVcountDownTimer.setText(leftTime);
                    holder.txtVcountDownTimer.setVisibility(View.VISIBLE);
                } else
                    holder.txtVcountDownTimer.setVisibility(View.GONE);
            }
        } else {
            holder.txtVcountDownTimer.setVisibility(View.GONE);
        }

        // Only a locationFlag of 1 shows a distance, computed from the coordinates read as floats;
        // any other value blanks the field.
        if (locationFlag == 1) {
            float latitude = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));
            String distanceStr = LocationService.getInstance().calculateDualDistance(latitude, longitude);
            holder.txtVDistance.setText(distanceStr);
        } else {
            holder.txtVDistance.setText("");
        }

        // Coordinates are read again as doubles for the map button, and that button is wired
        // whatever locationFlag is.
        final double latitude = JsonUtil.jsonElementToDouble(jsonObject.get("latitude"));
        final double longitude = JsonUtil.jsonElementToDouble(jsonObject.get("longitude"));

        holder.btnApply.setOnClickListener(view -> {
            if (SystemService.getInstance().isChinaEdition()) {
                viewInMapApp(latitude, longitude);
            } else {
                viewInGoogleMapApp(latitude, longitude);
            }
        });

        holder.layoutContent.setOnClickListener((view)->{
            // A taskId of 0 does nothing, and so does a tap when the context is already a
            // TaskActivity; otherwise id and taskTitle are passed as parameters.
            if (taskId != 0 && !(context instanceof TaskActivity)) {
                Params params = new Params();
                params.put("id", taskId);
                params.put("taskTitle", title);
                ActivityUtility.switchTo(context, TaskActivity.class, params);
            }
        });

        return convertView;
    }

    /**
     * A badge counts as present only when the key exists and its string value is non-empty.
     */
    private boolean isHasBage(JsonObject jsonObject) {
        return jsonObject.has("badgeImageLink") && !JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink")).equals("");
    }

    /**
     * With the map app installed, opens a geocoder URI for it; otherwise opens the web geocoder
     * page with ACTION_VIEW, where 31.2 and 121.5 give "location=31.2,121.5". Any exception, such
     * as no activity handling the intent, is caught and the tap then does nothing.
     */
    protected void viewInMapApp(final double latitude, final double longitude) {
        try {
            if (isAppInstalled("com.baidu.BaiduMap")) {
                Intent intent = new Intent();
                intent.setData(Uri
                        .parse("baidumap://map/geocoder?location=" + latitude + "," + longitude));
                context.startActivity(intent);

            } else {
                final String url = "location=" + latitude + "," + longitude;
                Uri uri = Uri.parse("http://api.map.baidu.com/geocoder?" + url + "&output=html&src=YOUR_APP_SOURCE");
                Intent geoIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(geoIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the maps package is installed, a navigation intent is pinned to it; otherwise a web
     * maps URL built from the coordinates is opened. No exception is caught here, so a missing
     * handler makes startActivity throw.
     */
    protected void viewInGoogleMapApp(final double latitude, final double longitude) {
        if (isAppInstalled("com.google.android.apps.maps")) {
            String distressCall = "google.navigation:q=" + latitude + "," + longitude;
            Uri uri = Uri.parse(distressCall);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        } else {
            StringBuffer sb = new StringBuffer("http://maps.google.com/maps?hl=en&mrt=loc&q=");
            sb.append(latitude);
            sb.append(',');
            sb.append(longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            context.startActivity(intent);
        }
    }

    /**
     * The argument is a package name: getPackageInfo throws NameNotFoundException when it is
     * absent, which is logged and leaves pi null, so the result is false.
     */
    protected boolean isAppInstalled(final String uri) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            return true;
        } else {
            return false;
        }
    }
}
