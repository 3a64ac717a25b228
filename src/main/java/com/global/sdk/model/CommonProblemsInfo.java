/*
 * Reply model for the FAQ category list: status and errortext are public fields, and typeList
 * holds each category's id and display text.
 */
package com.global.sdk.model;

import java.util.List;

/**
 * Reply of the FAQ category request (faq/types).
 */
public class CommonProblemsInfo {

    public boolean status;
    public String errortext;

    private List<TypeListBean> typeList;

    public List<TypeListBean> getTypeList() {
        return typeList;
    }

    public static class TypeListBean {
        //分类id
        private String typeId;
        //分类名称
        private String content;

        public String getTypeId() {
            return typeId;
        }

        public String getContent() {
            return content;
        }
    }
}
