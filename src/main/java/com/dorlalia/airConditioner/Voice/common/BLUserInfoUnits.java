package com.dorlalia.airConditioner.Voice.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in cloud user, kept in SharedPreferences so a later launch can restore the login.
 */
public class BLUserInfoUnits {
    private static final String FILE = "BLUserInfo";
    private SharedPreferences mPreferences;

    public BLUserInfoUnits(Context context) {
        mPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录用户；other 为附加值，应用传 null
     */
    public void login(String userid, String loginsession, String nickname, String iconpath, String loginip,
                      String logintime, String sex, String other, String phone, String email, String birthday) {
        mPreferences.edit()
                .putString("userid", userid)
                .putString("loginsession", loginsession)
                .putString("nickname", nickname)
                .putString("iconpath", iconpath)
                .putString("loginip", loginip)
                .putString("logintime", logintime)
                .putString("sex", sex)
                .putString("other", other)
                .putString("phone", phone)
                .putString("email", email)
                .putString("birthday", birthday)
                .commit();
    }

    /**
     * 退出登录，清除保存的用户
     */
    public void loginOut() {
        mPreferences.edit().clear().commit();
    }

    public String getUserid() {
        return mPreferences.getString("userid", null);
    }

    public String getLoginsession() {
        return mPreferences.getString("loginsession", null);
    }

    public String getNickname() {
        return mPreferences.getString("nickname", null);
    }

    public String getIconpath() {
        return mPreferences.getString("iconpath", null);
    }

    public String getLoginip() {
        return mPreferences.getString("loginip", null);
    }

    public String getLogintime() {
        return mPreferences.getString("logintime", null);
    }

    public String getSex() {
        return mPreferences.getString("sex", null);
    }

    public String getPhone() {
        return mPreferences.getString("phone", null);
    }

    public String getEmail() {
        return mPreferences.getString("email", null);
    }
}
