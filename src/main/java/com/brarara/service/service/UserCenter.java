/*
 * Keeps the signed-in user as a UserV2, cached in memory and written with Kryo to user.bin-v2 in
 * the app files directory. getUser serves the cache, otherwise loads the v2 file, otherwise moves
 * an older User over from user.bin or from the customerUserInfo preference through transform and
 * saveUser. The old source is deleted only after the new file is written. saveUser, removeUser and
 * getUser are synchronized on the single instance, so loads, saves and removals do not interleave.
 */
package com.brarara.service.service;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.brarara.service.WcsService;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.entity.User;
import com.brarara.service.entity.UserV2;
import com.brarara.service.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UserCenter {
    private static final String USER_KEY = "user";

    /**
     * Taken from WcsService when the instance is built; both serialization files live in its files
     * directory.
     */
    protected Context defaultContext = WcsService.getContext();

    /**
     * In-memory copy of the user: null until getUser loads one or saveUser stores one, and reset
     * by removeUser.
     */
    private UserV2 mUser;

    public static synchronized UserCenter getInstance() {
        return UserCenterHolder.INSTANCE;
    }

    /**
     * The cache is updated only after the file write succeeds, so on failure false is returned and
     * the previously cached user stays.
     */
    public synchronized boolean saveUser(UserV2 user) {
        try {
            File serializationFile = getUserSerializationFileV2();
            Kryo kryo = new Kryo();
            Output output = new Output(new FileOutputStream(serializationFile));

            try {
                kryo.writeObject(output, user);
            } finally {
                output.close();
            }

            mUser = user;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes only user.bin-v2 and clears the cache; if anything throws before that,
     * AnswerService's user cache is cleared instead and false is returned.
     */
    public synchronized boolean removeUser() {
        try {
            File serializationFile = getUserSerializationFileV2();

            if (serializationFile.exists()) {
                serializationFile.delete();
            }
            mUser = null;

            return true;
        } catch (Exception e) {
            AnswerService.getInstance().clearUserCache();

            return false;
        }
    }

    /**
     * Tries sources in order and stops at the first that yields a user: the cache, user.bin-v2,
     * legacy user.bin, then the customerUserInfo preference. It returns null when none has one; an
     * exception is printed and the result found so far is returned.
     */
    public synchronized UserV2 getUser() {
        if (mUser != null) {
            return mUser;
        }

        try {
            File serializationFile = getUserSerializationFileV2();

            if (serializationFile.exists()) {
                Kryo kryo = new Kryo();
                Input input = new Input(new FileInputStream(serializationFile));

                try {
                    mUser = kryo.readObject(input, UserV2.class);
                } finally {
                    input.close();
                }
            }

            if (mUser == null) {
                serializationFile = getUserSerializationFile();

                if (serializationFile.exists()) {
                    Kryo kryo = new Kryo();
                    Input input = new Input(new FileInputStream(serializationFile));
                    User user = kryo.readObject(input, User.class);

                    input.close();
                    if (user != null) {
                        mUser = transform(user);
                        // saveUser locks the same instance, and Java monitors are reentrant, so
                        // this call does not block; the old file is deleted only after the v2 copy
                        // is written.
                        if (saveUser(mUser)) {
                            serializationFile.delete();
                        }
                    }
                }
            }

            // 升级
            if (mUser == null) {
                // Final fallback for a user kept as JSON in preferences; the preference is removed
                // only after a successful save.
                String json = SharedPrefsUtils.getStringPreference(CUSTOMER_USER_INFO);
                User user = JsonUtils.getGson().fromJson(json, User.class);

                if (user != null) {
                    mUser = transform(user);
                    if (saveUser(mUser)) {
                        com.brarara.service.cache.SharedPrefsUtils.remove(CUSTOMER_USER_INFO);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mUser;
    }

    /**
     * Copies fields one by one; UserV2 fields without a User counterpart here keep their defaults.
     */
    private UserV2 transform(User user) {
        UserV2 userV2 = new UserV2();
        userV2.setLockReason(user.getLockReason());
        userV2.setAccountLocked(user.isAccountLocked());
        userV2.setUserId(user.getUserId());
        userV2.setUserName(user.getUserName());
        userV2.setUserImagePath(user.getUserImagePath());
        userV2.setUserAliPayId(user.getUserAliPayId());
        userV2.setMessageLastUpdateTime(user.getMessageLastUpdateTime());
        userV2.setRewardHistoryBalance(user.getRewardHistoryBalance());
        userV2.setPointHistoryBalance(user.getPointHistoryBalance());
        userV2.setRewardBalance(user.getRewardBalance());
        userV2.setUserNumberPhone(user.getUserNumberPhone());
        userV2.setUserAliPayName(user.getUserAliPayName());
        userV2.setPointBalance(user.getPointBalance());
        userV2.setUserDeviceId(user.getUserDeviceId());
        userV2.setToken(user.getToken());

        return userV2;
    }

    protected File getUserSerializationFile() {
        return new File(this.defaultContext.getFilesDir(), "user.bin");
    }

    protected File getUserSerializationFileV2() {
        return new File(this.defaultContext.getFilesDir(), "user.bin-v2");
    }

    private static final class UserCenterHolder {
        public static final UserCenter INSTANCE = new UserCenter();
    }

    private static final String CUSTOMER_USER_INFO = "customerUserInfo";
}
