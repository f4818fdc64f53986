package com.brarara.service.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.service.service.SystemService;

import org.apache.commons.lang3.StringUtils;

/**
 * Preference keys of the service layer, and the reward text shown on task and project rows.
 */
public class WcsConstants {

    /**
     * Preference holding the start-screen ad JSON (AdService.getScreenAd2_2).
     */
    public static final String AD_JSON = "ad_json";

    /**
     * Preference holding the third-party ad JSON (AdService.getThirdPardAd).
     */
    public static final String THIRD_PARD_AD_JSON = "third_pard_ad_json";

    /**
     * Preference holding the release number of the assignment status descriptions, sent as
     * assignmentStatusRelease.
     */
    public static final String STATUS_DESC_VERSION = "status_desc_version";

    /**
     * Preference holding the release number of the reward units, sent as enabledRelease. It also
     * names the units file: SystemService and AdminService keep the units in
     * files/wcs/rewardUnits.json.
     */
    public static final String GET_REWARD_VERSION = "rewardUnits";

    /**
     * A single reward, e.g. "RM 12.50", formatted with the unit whose country code equals
     * rewardUnitValue (see formatReward).
     */
    public static String getRewardValue(int rewardUnitValue, String rewardValue) {
        return formatReward(rewardUnitValue, rewardValue);
    }

    /**
     * A reward range, e.g. "RM 5-12.50". An empty bound, or equal bounds, give the single value.
     */
    public static String getRewardValue(int rewardUnitValue, String minValue, String maxValue) {
        String value;
        if (StringUtils.isEmpty(minValue) || minValue.equals(maxValue)) {
            value = maxValue;
        } else if (StringUtils.isEmpty(maxValue)) {
            value = minValue;
        } else {
            value = minValue + "-" + maxValue;
        }
        return formatReward(rewardUnitValue, value);
    }

    /**
     * The reward units are the array SystemService.initRewardUtil and AdminService.getRewardUnits
     * write to files/wcs: one object per country, with the country code the server keys it by in
     * "countryCode". The unit's "format" holds the amount as %s, e.g. "RM %s" or "%s元". Without a
     * matching unit, or a unit without format, the amount is shown as it is.
     */
    private static String formatReward(int rewardUnitValue, String value) {
        JsonArray units = SystemService.getInstance().getRewardJsonArray();
        String countryCode = String.valueOf(rewardUnitValue);
        for (JsonElement element : units) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject unit = element.getAsJsonObject();
            JsonElement code = unit.get("countryCode");
            JsonElement format = unit.get("format");
            if (code != null && countryCode.equals(code.getAsString())
                    && format != null && format.isJsonPrimitive()) {
                return format.getAsString().replace("%s", value);
            }
        }
        return value;
    }
}
