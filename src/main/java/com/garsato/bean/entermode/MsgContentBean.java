package com.garsato.bean.entermode;

/**
 * One bubble of the reading screen: type "text" (details is the text), "choice" (details is the
 * story to resume, or null) or an image (details is its URL).
 */
public class MsgContentBean {
    private String type;
    private String details;

    public MsgContentBean(String type, String details) {
        this.type = type;
        this.details = details;
    }

    public String getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }
}
