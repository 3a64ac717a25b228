package com.global.sdk.model;

import java.util.List;

/**
 * Reply of the login types request: the last login method and the third-party accounts bound to
 * the user.
 */
public class LoginTypeBean {

    //上次登录方式 fastlogin/login/facebook/google/line/twitter
    private String last_login_type;
    /**
     * Nothing here initializes the list, so it is null until a reply fills it; check it before
     * iterating.
     */
    private List<AccountListBean> account_list;

    public String getLast_login_type() {
        return last_login_type;
    }

    public List<AccountListBean> getAccount_list() {
        return account_list;
    }

    public static class AccountListBean {
        //绑定类型
        private String type;
        //绑定的帐号信息
        private String info;

        public String getType() {
            return type;
        }

        public String getInfo() {
            return info;
        }
    }
}
