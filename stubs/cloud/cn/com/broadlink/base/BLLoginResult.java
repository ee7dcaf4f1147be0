/*
 * Carries the signed-in user's fields on top of status and message. BLAccount fills them on
 * sign-in, and any field never set reads as null.
 */
package cn.com.broadlink.base;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.base.BLLoginResult: the signed-in user and the
 * session the sign-in service issued.
 */
public class BLLoginResult extends BLBaseResult {
    private String userid;
    private String loginsession;
    private String nickname;
    private String iconpath;
    private String loginip;
    private String logintime;
    private String sex;
    private String phone;
    private String email;
    private String birthday;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLoginsession() {
        return loginsession;
    }

    public void setLoginsession(String loginsession) {
        this.loginsession = loginsession;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getLoginip() {
        return loginip;
    }

    public void setLoginip(String loginip) {
        this.loginip = loginip;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }
}
