/*
 * Container for the server's question list, whose DataBean entries pair an id with the question
 * text shown to the user.
 */
package com.minelin.wahu.bean;

/**
 * The server's security question list.
 */
public class SecurityQuestionBean {

    /**
     * Static, so instances need no enclosing SecurityQuestionBean and the adapter can hold them in
     * a plain list.
     */
    public static class DataBean {
        private String id;
        private String question;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }
}
