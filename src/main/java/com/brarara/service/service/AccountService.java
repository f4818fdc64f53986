/*
 * Exposes account endpoints as Observables of Response. Each method builds an optional parameter
 * map and delegates to the get or post helpers inherited from BaseService, using a versioned path.
 * A single shared instance is reached through getInstance.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AccountService extends BaseService {

    /**
     * Holder idiom: INSTANCE is created when the holder class is first loaded, which happens on
     * the first getInstance call.
     */
    private static final class AccountServiceHolder {
        public static final AccountService INSTANCE = new AccountService();
    }

    public static synchronized AccountService getInstance() {
        return AccountServiceHolder.INSTANCE;
    }

    /**
     * 获取账户信息
     *
     * @return Observable<Response> 业务返回体
     */
    public Observable<Response> getAccountUpdateV2() {
        Map<String, Object> params = new HashMap<>();
        // Sends the stored rejectQueryTime, or an empty string when none has been saved.
        params.put("rejectQueryTime", Prefs.getString("rejectQueryTime", ""));
        return get("2/accounts/getAccountUpdate", params);
    }

    public Observable<Response> getAccountReferRewardsV2_1(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return get("2.1/accounts/getAccountReferRewards", params);
    }


    /**
     * @获取用户票排名
     */
    public Observable<Response> getAccountRankingV2(Map<String, Object> params) {
        return get("2/accounts/getAccountRanking", params);
    }

    public Observable<Response> getAccountRewardsV2() {
        // No query parameters are needed, so null is passed as the map.
        return get("2/accounts/getAccountRewards", null);
    }

    public Observable<Response> getAccountLimitMsgV2() {
        return get("2/accounts/getAccountLimitMsg", null);
    }

    /**
     * @提交提现申请
     */
    public Observable<Response> submitWithdrawRequestV2(Map<String, Object> params) {
        // Withdrawals are submitted by POST, and the caller supplies the full parameter map
        // unchanged.
        return post("2/accounts/submitWithdrawRequest", params);
    }

    public Observable<Response> submitWithdrawToSmartRequestV2(Map<String, Object> params) {
        return post("2/accounts/submitWithdrawRequest2", params);
    }

    public Observable<Response> getPaymentChannelsV2() {
        return get("2/accounts/getPaymentChannels", null);
    }

    /**
     * 获取账户奖励详情
     *
     * @return Observable<Response> 业务返回体
     */
    public Observable<Response> getAccountRewardDetailsV2(Map<String, Object> params) {
        return get("2/accounts/getAccountRewardDetails", params);
    }

    public Observable<Response> getAccountPointsDetailsV2(Map<String, Object> params) {
        // Unlike most methods here, passes a third argument of true to get.
        return get("2/accounts/getAccountPointsDetails", params, true);
    }

    public Observable<Response> getBadgesV2_2() {
        return get("2.2/accounts/getBadges");
    }

}
