/*
 * Holds four login fields that stay null or zero until a setter runs; token and open id have
 * getters, while account type and extra text can only be written here.
 */
package com.braletor.lib_billing.common.bean;

/**
 * The account a channel login returned.
 */
public class UserInfo {
    private String token;
    private String openId;
    private int accountType;
    private String extraStr;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }
}
