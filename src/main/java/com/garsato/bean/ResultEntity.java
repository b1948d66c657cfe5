package com.garsato.bean;

/**
 * The "result" of a game-server reply: code 0 is success, 1 a refusal with a message, 2 an
 * expired login; data is the call's payload.
 */
public class ResultEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
