/*
 * getQuestions returns null for an instance made with the no-argument constructor, so a subscriber
 * must check for null before reading the list.
 */
package com.minelin.wahu.bean;

import java.util.List;

/**
 * Posted on EventBus with the chosen questions and answers, or empty once they are saved.
 */
public class SecurityQuestion {

    private List<QuestionsBean> questions;

    public SecurityQuestion() {
    }

    public SecurityQuestion(List<QuestionsBean> questions) {
        this.questions = questions;
    }

    public List<QuestionsBean> getQuestions() {
        return questions;
    }
}
