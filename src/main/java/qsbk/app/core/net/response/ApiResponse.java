package qsbk.app.core.net.response;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import qsbk.app.core.utils.AccountManager;

/** A reply body of the live server; parent is the whole JSON object. */
public class ApiResponse {
    public final JSONObject parent;

    public ApiResponse(JSONObject parent) {
        this.parent = parent;
    }

    /** The field key read as T, or null when absent. */
    public <T> T getResponse(String key, TypeToken<T> type) {
        Object value = parent.opt(key);
        if (value == null || value == JSONObject.NULL) return null;
        return AccountManager.getGson().fromJson(value.toString(), type.getType());
    }

    /** The whole body read as T. */
    public <T> T getResponse(TypeToken<T> type) {
        return AccountManager.getGson().fromJson(parent.toString(), type.getType());
    }

    public <T> T getListResponse(String key, TypeToken<T> type) {
        return getResponse(key, type);
    }

    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }
}
