/*
 * Carries two text values, add_cnt and answer, in a serializable bean that an Answer holds as its
 * operate_info. Both start null and are set without checks.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;

/**
 * 会员权限
 */
public class AnswerOperate implements Serializable{
    private String add_cnt;
    private String answer;

    public String getAdd_cnt() {
        return add_cnt;
    }

    public void setAdd_cnt(String add_cnt) {
        this.add_cnt = add_cnt;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
