/*
 * Plain holder for one carousel slide: an image URL that can be set and read, and a content text
 * that is set through its own setter.
 */
package com.zt.proverty.figure.bean;

/**
 * 轮播图数据
 */
public class ADInfo {

    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
