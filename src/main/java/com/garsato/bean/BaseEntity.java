/*
 * Plain mutable holder for an id, a jsonrpc string and a ResultEntity<T> result, with no
 * validation in any setter.
 */
package com.garsato.bean;

public class BaseEntity<T> {
    private String id;

    private String jsonrpc;

    /**
     * T is erased at runtime, so code filling this field reflectively must take T from a declared
     * generic type rather than from the instance.
     */
    private ResultEntity<T> result;

    public String getId() {
        return id;
    }

    public String getJsonrpc() {
        return jsonrpc;
    }

    public ResultEntity<T> getResult() {
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public void setResult(ResultEntity<T> result) {
        this.result = result;
    }
}
