package com.global.sdk.model;

import java.util.List;

/**
 * Reply of the FAQ list request (faq/total): every question with its title and answer.
 */
public class QuestionTotalInfo {

    /**
     * Through HttpProxy, an instance reaches onSuccessObj only when status was not false. A false
     * status goes to onFail with errortext.
     */
    public boolean status;
    public String errortext;

    /**
     * Stays null when the reply has no faqList.
     */
    private List<FaqListBean> faqList;

    public List<FaqListBean> getFaqList() {
        return faqList;
    }

    public static class FaqListBean {
        private String questionId;
        private String title;
        //答案
        private String content;

        public String getQuestionId() {
            return questionId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
