/*
 * Mutable holder filled through its setters. Until they are set, templateNum is "" and
 * templateVersion is 0, the same values EmallLog sends when there is no item at all.
 */
package com.ixvizo.http.mode;

/**
 * The mall template the log server names: its number and version (sent with each mall click record)
 * and its page.
 */
public class EmallItem {

    private int templateVersion;
    private String templateNum = "";
    private String url;

    public int getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getTemplateNum() {
        return templateNum;
    }

    public void setTemplateNum(String templateNum) {
        this.templateNum = templateNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
