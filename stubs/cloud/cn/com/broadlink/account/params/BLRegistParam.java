/*
 * Plain holder of registration fields. BLAccount.regist reads all six through their getters, and
 * the setters store values as given.
 */
package cn.com.broadlink.account.params;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.account.params.BLRegistParam: what a new account
 * is registered with (name, password, the code sent to it, profile).
 */
public class BLRegistParam {
    private String phoneOrEmail;
    private String password;
    private String code;
    private String nickname;
    private String sex;
    private String countrycode;

    public String getPhoneOrEmail() {
        return phoneOrEmail;
    }

    public void setPhoneOrEmail(String phoneOrEmail) {
        this.phoneOrEmail = phoneOrEmail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }
}
