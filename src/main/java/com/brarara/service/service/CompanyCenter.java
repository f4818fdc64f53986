/*
 * Keeps the current company in one shared instance, backed by a Kryo-serialized company.bin file
 * in the app's internal files directory. getCompany answers from memory first, then from that
 * file, and last from a legacy JSON preference, which it moves into the file and deletes.
 * saveCompany, removeCompany and getCompany all synchronize on the same instance, so one thread's
 * write, delete or load finishes before another starts.
 */
package com.brarara.service.service;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.brarara.service.WcsService;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.entity.Company;
import com.brarara.service.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 企业信息存储单例服务
 */
public class CompanyCenter {
    // 旧版本的企业信息
    private static final String COMPANY_INFO = "companyInfo";
    // 新版本的企业信息
    private static final String COMPANY_KEY = "company";
    // 上下文
    protected Context defaultContext = WcsService.getContext();

    /**
     * Returns the one instance, created by the holder class on first use.
     */
    public static synchronized CompanyCenter getInstance() {
        return CompanyCenterHolder.INSTANCE;
    }

    /**
     * 保存企业信息
     * @param company
     * @return
     */
    public synchronized boolean saveCompany(Company company){
        // The file is written before the in-memory copy is replaced, so a failed write leaves the
        // previous company cached and returns false.
        try {
            // 得到序列化文件
            File file = getCompanySerializationFile();
            // 实例化Kryo对象
            Kryo kryo = new Kryo();
            // 将Java对象序列化为二进制
            Output output = new Output(new FileOutputStream(file));
            try {
                // 写入Object
                kryo.writeObject(output, company);
            } finally {
                // Closing in finally flushes Kryo's buffer to the file and releases the stream
                // even when writeObject throws.
                output.close();
            }
            // 保存到变量
            mCompany = company;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除企业信息
     * @return
     */
    public synchronized boolean removeCompany(){
        // Deletes company.bin if present and clears the cached company; a missing file still
        // counts as success.
        try {
            // 得到序列化文件
            File file = getCompanySerializationFile();
            // 判断是否存在
            if (file.exists()) {
                // 删除文件
                file.delete();
            }
            // 置空变量
            this.mCompany = null;
            return true;
        } catch (Exception e) {
            // If removal throws, the user cache is cleared through AnswerService instead, and the
            // cached company is left as it was.
            AnswerService.getInstance().clearUserCache();
            return false;
        }
    }

    /**
     * 获取企业信息
     * @return
     */
    public synchronized Company getCompany() {
        // 变量有值直接返回
        if (this.mCompany != null) {
            return this.mCompany;
        }
        try {
            // 获取序列化文件
            File file = null;
            file = getCompanySerializationFile();
            // 判断文件是否存在
            if (file.exists()) {
                // 实例化Kryo对象
                Kryo kryo = new Kryo();
                // 获取序列化Input
                Input input = new Input(new FileInputStream(file));
                try {
                    // 读取对象
                    mCompany = kryo.readObject(input, Company.class);
                } finally {
                    input.close();
                }
            }
            // 判断是否为空
            if (mCompany == null) {
                // 获得旧版本的企业信息
                String companyString = SharedPrefsUtils.getStringPreference(COMPANY_INFO);
                // Legacy storage held the company as JSON under "companyInfo"; a parsed company is
                // written to company.bin, and the preference entry is removed whatever saveCompany
                // returns.
                mCompany = JsonUtils.getGson().fromJson(companyString, Company.class);
                if (mCompany != null) {
                    // 保存文件
                    saveCompany(mCompany);
                    // 清除旧数据
                    SharedPrefsUtils.remove(COMPANY_INFO);
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets whatever was cached by then, which may be
            // null.
            e.printStackTrace();
        }
        return this.mCompany;
    }

    /**
     * Resolves to company.bin in the internal files directory of the context taken when the
     * instance was built.
     */
    protected File getCompanySerializationFile(){
        //得到序列化文件
        return new File(defaultContext.getFilesDir(), COMPANY_KEY + ".bin");
    }

    // 企业信息
    private Company mCompany;

    private static final class CompanyCenterHolder {
        public static final CompanyCenter INSTANCE = new CompanyCenter();
    }
}
