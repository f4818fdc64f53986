/*
 * Lite-app service that forwards task, notice, enterprise and device-code login requests to server
 * endpoints through BaseService's get and postWithHttps. It also keeps the current company in step
 * with CompanyCenter. Saving and removing go through CompanyCenter first and change the local
 * mCompany field only when that succeeds. getCompany and getCompanyId always read from
 * CompanyCenter.
 */
package com.brarara.service.service;

import com.brarara.service.entity.Company;
import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 轻APP服务类
 */
public class LiteService extends BaseService {
    public static final int ASSIGNMENTS_DELAYED = 2;
    // 当前企业信息
    protected Company mCompany = CompanyCenter.getInstance().getCompany();

    /**
     * Returns the one shared instance, built by the holder on first use; building it copies
     * CompanyCenter's current company into mCompany.
     */
    public synchronized static LiteService getInstance() {
        return LiteServiceHolder.INSTANCE;
    }

    /**
     * 获取信息类别
     * @param params
     * @return
     */
    public Observable<Response> getTaskCategories(Map<String, Object> params){
        return get("lite/tasks/getTaskCategories", params,true);
    }

    /**
     * 获取公告列表
     * @param params
     * @return
     */
    public Observable<Response> getNotices(Map<String, Object> params){
        return get("lite/admin/getNotices", params, true);
    }

    /**
     * 设备码登录
     * @param params
     * @return
     */
    public Observable<Response> loginByCode(Map<String, Object> params){
        // Device-code login is the only request here sent with postWithHttps; the others use get.
        return postWithHttps("2/customers/loginByCode", params);
    }

    /**
     * 获得企业信息
     * @param params
     * @return
     */
    public Observable<Response> getEnterpriseInfo(Map<String, Object> params) {
        return get("lite/customers/getEnterpriseInfo", params, true);
    }

    /**
     * 获得任务列表
     * @param params
     * @return
     */
    public Observable<Response> getTasksByType(Map<String, Object> params) {
        return get("lite/tasks/getTasksByType", params, false);
    }

    /**
     * 保存企业信息
     * @param company
     * @return
     */
    public boolean saveCompany(Company company) {
        // mCompany changes only when CompanyCenter reports that the file was written, so a failed
        // save keeps the old value.
        if (CompanyCenter.getInstance().saveCompany(company)){
            this.mCompany = company;
            return true;
        }
        return false;
    }

    /**
     * 删除企业信息
     * @return
     */
    public boolean removeCompany() {
        // 删除信息
        if (CompanyCenter.getInstance().removeCompany()){
            // 置空变量
            mCompany = null;
            return true;
        }
        return false;
    }

    /**
     * 得到企业信息
     * @return
     */
    public Company getCompany() {
        return CompanyCenter.getInstance().getCompany();
    }

    /**
     * 获得企业Id
     * @return
     */
    public long getCompanyId() {
        Company company = getCompany();
        if (company != null) {
            return company.getId();
        }
        // -1 stands for "no company", returned whenever CompanyCenter has none to give.
        return -1L;
    }

    private static final class LiteServiceHolder {
        public static final LiteService INSTANCE = new LiteService();
    }
}
