/*
 * Holds the system settings as plain fields with getters and setters, with nested types for three
 * ad-rule shapes, real-name config, customer-service info, rating rules and discounted payments.
 * Field names follow the snake_case keys shown in the sample comments. LoginManager reads one part
 * of it, evaluation.time_interval, through Config's cached setting. Many switches are stored as
 * text rather than booleans, so readers must compare string values.
 */
package com.global.sdk.model;

import java.util.List;

public class SettingBean {
    /**
     * status : false
     * enable_ads : true
     * enable_ip : true
     * login_type : 1
     * enable_no_limit_pay : false
     */

    private boolean status;
    /**
     * Stored as text, unlike the boolean switches around it.
     */
    private String enable_ads;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean enable_customer;
    //检测IP
    private boolean enable_ip;
    //实名认证
    private Boolean enable_realname;
    /**
     * Nested real-name settings; null until set.
     */
    private RealNameBean realname_config;

    //0,直接显示登录；1，显示登录页面 2,Qoo登录
    private String login_type;
    //是否开启支付
    private String enable_payment;
    //是否开启试玩权限
    private boolean enable_try;
    //是否无限制支付
    private boolean enable_no_limit_pay;

    public boolean getEnable_customer() {
        return enable_customer;
    }

    public void setEnable_customer(boolean enable_customer) {
        this.enable_customer = enable_customer;
    }

    /**
     * Its time_interval decides whether LoginManager.checkDialog shows the rating dialog.
     */
    private EvaluationBean evaluation;//强评分

    //客服信息
    private CustomerBean customer;
    //游戏图片
    private String game_image_url;
    /**
     * First ad-rule shape: one rule with poll count, list and priority, all held as text.
     */
    private AdsRuleBean ads_rule;

    //V2 多个有序列表列表
    private AdsRuleV2Bean ads_rule_v2;

    //V3 多个有序列表列表
    private List<AdsRuleV3Bean> ads_rule_v3;

    /**
     * Each entry pairs a payment code with an info string.
     */
    private List<DiscountPayBean> discount_pay;

    public static class DiscountPayBean {
        private String payment_code;
        private String info;

        public String getPayment_code() {
            return payment_code;
        }

        public void setPayment_code(String payment_code) {
            this.payment_code = payment_code;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Boxes the primitive field, so this never returns null. The setter unboxes, so passing null
     * throws NullPointerException.
     */
    public Boolean getEnable_ip() {
        return enable_ip;
    }

    public void setEnable_ip(Boolean enable_ip) {
        this.enable_ip = enable_ip;
    }

    /**
     * A Boolean object, unlike enable_ip, so this returns null when the value was never set.
     */
    public Boolean getEnable_realname() {
        return enable_realname;
    }

    public void setEnable_realname(Boolean enable_realname) {
        this.enable_realname = enable_realname;
    }

    public RealNameBean getRealname_config() {
        return realname_config;
    }

    public void setRealname_config(RealNameBean realname_config) {
        this.realname_config = realname_config;
    }

    /**
     * Getter and setter use a lowercase prefix, getlogin_type and setlogin_type, so code must call
     * them by these exact names.
     */
    public String getlogin_type() {
        return login_type;
    }

    public void setlogin_type(String login_type) {
        this.login_type = login_type;
    }

    /**
     * Held as text rather than a boolean.
     */
    public String getEnable_payment() {
        return enable_payment;
    }

    public void setEnable_payment(String enable_payment) {
        this.enable_payment = enable_payment;
    }

    /**
     * Uses the is-prefix for the boolean, where enable_customer uses get.
     */
    public boolean isEnable_try() {
        return enable_try;
    }

    public void setEnable_try(boolean enable_try) {
        this.enable_try = enable_try;
    }

    public String getEnable_ads() {
        return enable_ads;
    }

    public void setEnable_ads(String enable_ads) {
        this.enable_ads = enable_ads;
    }

    public EvaluationBean getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(EvaluationBean evaluation) {
        this.evaluation = evaluation;
    }

    public CustomerBean getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerBean customer) {
        this.customer = customer;
    }

    public AdsRuleBean getAds_rule() {
        return ads_rule;
    }

    public void setAds_rule(AdsRuleBean ads_rule) {
        this.ads_rule = ads_rule;
    }

    public AdsRuleV2Bean getAds_rule_v2() {
        return ads_rule_v2;
    }

    public void setAds_rule_v2(AdsRuleV2Bean ads_rule_v2) {
        this.ads_rule_v2 = ads_rule_v2;
    }

    /**
     * Primitive boolean; false when never set.
     */
    public boolean isEnable_no_limit_pay() {
        return enable_no_limit_pay;
    }

    public void setEnable_no_limit_pay(boolean enable_no_limit_pay) {
        this.enable_no_limit_pay = enable_no_limit_pay;
    }

    public String getGame_image_url() {
        return game_image_url;
    }

    public void setGame_image_url(String game_image_url) {
        this.game_image_url = game_image_url;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * 获取广告位的顺序输出
     */
    public List<AdsRuleV3Bean> getAds_rule_v3() {
        return ads_rule_v3;
    }

    public void setAds_rule_v3(List<AdsRuleV3Bean> ads_rule_v3) {
        this.ads_rule_v3 = ads_rule_v3;
    }

    public List<DiscountPayBean> getDiscount_pay() {
        return discount_pay;
    }

    public void setDiscount_pay(List<DiscountPayBean> discount_pay) {
        this.discount_pay = discount_pay;
    }


    /**
     * Each entry carries its own enable switch and type next to the poll fields. Because the
     * entries sit in a list, an ordered set of rules can be held; all values are text.
     */
    public static class AdsRuleV3Bean {
        private String enable_ads;
        private String type;
        private String polls_num;
        private String polls_list;
        private String priority;

        public String getEnable_ads() {
            return enable_ads;
        }

        public void setEnable_ads(String enable_ads) {
            this.enable_ads = enable_ads;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPolls_num() {
            return polls_num;
        }

        public void setPolls_num(String polls_num) {
            this.polls_num = polls_num;
        }

        public String getPolls_list() {
            return polls_list;
        }

        public void setPolls_list(String polls_list) {
            this.polls_list = polls_list;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }
    }


    /**
     * The second ad-rule shape: a polling type and poll count, plus an ordered list of type/param
     * pairs.
     */
    public static class AdsRuleV2Bean {
        /**
         * polling_type : 0
         * polls_num : 2
         * list : [{"type":"facebook","param":"FACEBOOK_PLACEMENT_ID"},{"type":"mopub","param":"MOPUB_AD_UNIT_ID"}]
         */

        private String polling_type;
        private String polls_num;

        public String getPolling_type() {
            return polling_type;
        }

        public void setPolling_type(String polling_type) {
            this.polling_type = polling_type;
        }

        public String getPolls_num() {
            return polls_num;
        }

        public void setPolls_num(String polls_num) {
            this.polls_num = polls_num;
        }

        /**
         * Order follows the list as set; each element holds one type with its parameter.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One ad entry: a type name and its matching parameter string.
         */
        public static class ListBean {
            /**
             * type : facebook
             * param : FACEBOOK_PLACEMENT_ID
             */

            private String type;
            private String param;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getParam() {
                return param;
            }

            public void setParam(String param) {
                this.param = param;
            }
        }
    }

    /**
     * Wraps a single nested config object; null until set.
     */
    public static class RealNameBean {
        private AppotaBean appota;

        public AppotaBean getAppota() {
            return appota;
        }

        public void setAppota(AppotaBean appota) {
            this.appota = appota;
        }

        /**
         * Two text values, secret_key and game_id, each with a getter and setter.
         */
        public static class AppotaBean {
            /**
             * secret_key : APPOTA_SECRET_KEY
             * game_id : APPOTA_GAME_ID
             */

            private String secret_key;
            private String game_id;

            public String getGame_id() {
                return game_id;
            }

            public void setGame_id(String game_id) {
                this.game_id = game_id;
            }

            public String getSecret_key() {
                return secret_key;
            }

            public void setSecret_key(String secret_key) {
                this.secret_key = secret_key;
            }
        }
    }

    /**
     * Holds the same three poll fields as AdsRuleV3Bean, without that type's enable switch and
     * type.
     */
    public static class AdsRuleBean {
        private String polls_num;
        private String polls_list;
        private String priority;

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getPolls_num() {
            return polls_num;
        }

        public void setPolls_num(String polls_num) {
            this.polls_num = polls_num;
        }

        public String getPolls_list() {
            return polls_list;
        }

        public void setPolls_list(String polls_list) {
            this.polls_list = polls_list;
        }
    }

    /**
     * Four text fields for customer service: two page values, a page id and an email.
     */
    public static class CustomerBean {
        /**
         * facebook_pageid : FACEBOOK_PAGE_ID
         * email : gmail.com
         */

        private String vip_customer_page;
        private String facebook_page;
        private String facebook_pageid;
        private String email;

        public String getFacebook_page() {
            return facebook_page;
        }

        public void setFacebook_page(String facebook_page) {
            this.facebook_page = facebook_page;
        }

        public String getFacebook_pageid() {
            return facebook_pageid;
        }

        public void setFacebook_pageid(String facebook_pageid) {
            this.facebook_pageid = facebook_pageid;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getVip_customer_page() {
            return vip_customer_page;
        }

        public void setVip_customer_page(String vip_customer_page) {
            this.vip_customer_page = vip_customer_page;
        }
    }

    /**
     * Rating-prompt rules. enable and multi_trigger are booleans; game_level and play_time are
     * held as text.
     */
    public static class EvaluationBean {
        /**
         * enable : true
         * multi_trigger : false
         * game_level : 4
         * play_time : 20
         * time_interval : yyyy-MM-dd,yyyy-MM-dd
         */

        private boolean enable;
        private boolean multi_trigger;
        private String game_level;
        private String play_time;
        /**
         * Format "yyyy-MM-dd,yyyy-MM-dd". LoginManager splits it on the comma and shows the dialog
         * only strictly between the two parsed midnights.
         */
        private String time_interval;
        private String like_url;
        private String roast_link;
        /**
         * target_game_rating : 好评
         * target_game_sdk_rating : SDK五星好评
         * target_game_sn_rating : 开发商好评
         * target_game_details_page : 点赞
         * target_game_d_rating : 内置好评
         * target_game_d_sdk_rating : 内置SDK五星好评
         * target_game_d_sn_rating : 内置开发商好评
         * target_game_d_details_page : 内置点赞
         */

        private List<String> rule_group;

        public String getRoast_link() {
            return roast_link;
        }

        public void setRoast_link(String roast_link) {
            this.roast_link = roast_link;
        }

        /**
         * A list kept separately from rule_group, with its own getter and setter.
         */
        private List<String> android_rule_group;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isMulti_trigger() {
            return multi_trigger;
        }

        public void setMulti_trigger(boolean multi_trigger) {
            this.multi_trigger = multi_trigger;
        }

        public String getGame_level() {
            return game_level;
        }

        public void setGame_level(String game_level) {
            this.game_level = game_level;
        }

        public String getPlay_time() {
            return play_time;
        }

        public void setPlay_time(String play_time) {
            this.play_time = play_time;
        }

        /**
         * Returned as stored. LoginManager checks only for null, so an empty string passes that
         * check and then fails the split.
         */
        public String getTime_interval() {
            return time_interval;
        }

        public void setTime_interval(String time_interval) {
            this.time_interval = time_interval;
        }

        /**
         * 内置好评的跳转地址
         */
        public String getLike_url() {
            return like_url;
        }

        public void setLike_url(String like_url) {
            this.like_url = like_url;
        }

        /**
         * 开关:target_game_rating   其中  target_game_rating表示g+商店好评
         */
        public List<String> getRule_group() {
            return rule_group;
        }

        public void setRule_group(List<String> rule_group) {
            this.rule_group = rule_group;
        }

        public List<String> getAndroid_rule_group() {
            return android_rule_group;
        }

        public void setAndroid_rule_group(List<String> android_rule_group) {
            this.android_rule_group = android_rule_group;
        }


    }
}
