/*
 * Plain data holder for one assessment question, with public fields and matching getters and
 * setters.
 */
package com.zt.proverty.assessment;

/**
 * 考核题目
 */
public class Subject {
    public String id; // 题目id
    public String type; // 类型
    public String neirong; // 内容
    public String title; // 要求
    /**
     * The score is stored as text, like every other field, so any arithmetic must parse it first.
     */
    public String score; // 分值

    public Subject() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNeirong() {
        return neirong;
    }

    public void setNeirong(String neirong) {
        this.neirong = neirong;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
