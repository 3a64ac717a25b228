package com.global.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the questions-of-a-category request. A question is handed to ProblemDetailFragment as a
 * Serializable argument.
 */
public class CommonProblemsSecondInfo {

    public boolean status;
    public String errortext;

    /**
     * Nothing here initializes the list, so it stays null until a reply fills it.
     */
    private List<QuestionListBean> questionList;

    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }

    /**
     * All fields are Strings, so an instance serializes as is when it is put into a fragment
     * argument.
     */
    public static class QuestionListBean implements Serializable {
        private String questionId;
        //问题
        private String content;
        //回答
        private String reply;

        public String getQuestionId() {
            return questionId;
        }

        public String getContent() {
            return content;
        }

        public String getReply() {
            return reply;
        }
    }
}
