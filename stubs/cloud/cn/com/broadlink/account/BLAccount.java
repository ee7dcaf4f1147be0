package cn.com.broadlink.account;

import static cn.com.broadlink.base.BLBaseResult.fail;
import static cn.com.broadlink.base.BLBaseResult.ok;

import android.util.Log;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.account.BLAccount: a sign-in service kept in
 * memory. Verification codes are random six-digit numbers written to the log, which is where a
 * user of the stand-in reads them. Error codes are the ones the app's switchTool names.
 */
public class BLAccount {
    private static final String TAG = "BLAccount";
    /* switchTool 中的错误码 */
    private static final int ERR_SESSION = -1000;
    private static final int ERR_VCODE = -1002;
    private static final int ERR_REGISTERED = -1003;
    private static final int ERR_PASSWORD = -1008;
    private static final int ERR_NO_ACCOUNT = -1035;

    private static final SecureRandom RANDOM = new SecureRandom();
    /* 账号名（手机号或邮箱） -> 账号 */
    private static final Map<String, Account> accounts = new HashMap<>();
    /* 账号名 -> 最近发送的注册 / 找回密码验证码 */
    private static final Map<String, String> regCodes = new HashMap<>();
    private static final Map<String, String> retrieveCodes = new HashMap<>();
    /* 已签发的 session -> userid */
    private static final Map<String, String> sessions = new HashMap<>();
    private static String currentUserid;

    private static class Account {
        String userid;
        String name;
        String password;
        String nickname;
        String sex;
        String countrycode;
    }

    /**
     * The userid of the signed-in user, null when no one is signed in.
     */
    public static synchronized String currentUserid() {
        return currentUserid;
    }

    /**
     * Sends a registration code to an account name that is not registered yet.
     */
    public static synchronized BLBaseResult sendRegVCode(String phoneOrEmail) {
        return sendRegVCode(phoneOrEmail, null);
    }

    public static synchronized BLBaseResult sendRegVCode(String phoneOrEmail, String countryCode) {
        if (accounts.containsKey(phoneOrEmail)) {
            return fail(new BLBaseResult(), ERR_REGISTERED, "account already registered");
        }
        regCodes.put(phoneOrEmail, sendCode("registration", countryCode == null ? phoneOrEmail : countryCode + " " + phoneOrEmail));
        return ok(new BLBaseResult());
    }

    /**
     * Sends a code for resetting the password of a registered account.
     */
    public static synchronized BLBaseResult sendRetrieveVCode(String phoneOrEmail) {
        if (!accounts.containsKey(phoneOrEmail)) {
            return fail(new BLBaseResult(), ERR_NO_ACCOUNT, "no such account");
        }
        retrieveCodes.put(phoneOrEmail, sendCode("password reset", phoneOrEmail));
        return ok(new BLBaseResult());
    }

    /**
     * Registers the account with the code last sent to it and signs the new user in.
     */
    public static synchronized BLLoginResult regist(BLRegistParam param, File icon) {
        String name = param.getPhoneOrEmail();
        if (accounts.containsKey(name)) {
            return fail(new BLLoginResult(), ERR_REGISTERED, "account already registered");
        }
        String code = regCodes.get(name);
        if (code == null || !code.equals(param.getCode())) {
            return fail(new BLLoginResult(), ERR_VCODE, "wrong verification code");
        }
        regCodes.remove(name);
        Account account = new Account();
        account.userid = UUID.randomUUID().toString().replace("-", "");
        account.name = name;
        account.password = param.getPassword();
        account.nickname = param.getNickname();
        account.sex = param.getSex();
        account.countrycode = param.getCountrycode();
        accounts.put(name, account);
        return signIn(account);
    }

    /**
     * Signs in with account name and password.
     */
    public static synchronized BLLoginResult login(String phoneOrEmail, String password) {
        Account account = accounts.get(phoneOrEmail);
        if (account == null) {
            return fail(new BLLoginResult(), ERR_NO_ACCOUNT, "no such account");
        }
        if (!account.password.equals(password)) {
            return fail(new BLLoginResult(), ERR_PASSWORD, "wrong password");
        }
        return signIn(account);
    }

    /**
     * Sets a new password with the code last sent for it, and signs the user in.
     */
    public static synchronized BLLoginResult retrievePassword(String phoneOrEmail, String vcode, String newPassword) {
        Account account = accounts.get(phoneOrEmail);
        if (account == null) {
            return fail(new BLLoginResult(), ERR_NO_ACCOUNT, "no such account");
        }
        String code = retrieveCodes.get(phoneOrEmail);
        if (code == null || !code.equals(vcode)) {
            return fail(new BLLoginResult(), ERR_VCODE, "wrong verification code");
        }
        retrieveCodes.remove(phoneOrEmail);
        account.password = newPassword;
        return signIn(account);
    }

    /**
     * Restores a saved sign-in: the session must be one this service issued to that user.
     */
    public static synchronized BLLoginResult localLogin(BLLoginResult saved) {
        String userid = saved.getLoginsession() == null ? null : sessions.get(saved.getLoginsession());
        if (userid == null || !userid.equals(saved.getUserid())) {
            return fail(new BLLoginResult(), ERR_SESSION, "session not valid");
        }
        currentUserid = userid;
        BLLoginResult result = ok(new BLLoginResult());
        result.setUserid(saved.getUserid());
        result.setLoginsession(saved.getLoginsession());
        result.setNickname(saved.getNickname());
        result.setIconpath(saved.getIconpath());
        result.setSex(saved.getSex());
        result.setLoginip(saved.getLoginip());
        result.setLogintime(saved.getLogintime());
        return result;
    }

    private static BLLoginResult signIn(Account account) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account.userid);
        currentUserid = account.userid;
        BLLoginResult result = ok(new BLLoginResult());
        result.setUserid(account.userid);
        result.setLoginsession(session);
        result.setNickname(account.nickname);
        result.setSex(account.sex);
        result.setLogintime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (account.name.contains("@")) {
            result.setEmail(account.name);
        } else {
            result.setPhone(account.name);
        }
        return result;
    }

    private static String sendCode(String purpose, String to) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String line = "Verification code (" + purpose + ") for " + to + ": " + code;
        Log.i(TAG, line);
        System.out.println(TAG + ": " + line);
        return code;
    }
}
