/*
 * Help-information service kept as a lazily created singleton; getInstance builds it on the first
 * call under the class lock.
 */
package com.brarara.service.service;

import io.reactivex.Observable;

/**
 * 帮助信息服务
 */
public class HelpService extends BaseService{

    private static HelpService mInstance;

    public synchronized static HelpService getInstance() {
        if (mInstance == null) {
            mInstance = new HelpService();
        }
        return mInstance;
    }

    private HelpService() {

    }

    /**
     * 获取启动页广告url
     * @return
     */
    public Observable<String> getScreenAd() {
        return null;
    }

}
