package com.garsato.bean;

/**
 * The JSON-RPC envelope of the old game-server requests and replies: subclasses add params or
 * their own result.
 */
public class JsonRpcBean {
    private String jsonrpc = "2.0";
    private String method;
    private String id = "1";

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
