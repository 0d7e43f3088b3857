/*
 * Base for API responses: status, code and count fields plus raw JSON data, which each subclass
 * turns into a typed value through parseData; getData calls it lazily and caches any non-null
 * result, so a null parse repeats on every call.
 */
package com.valteza.api.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Modifier;

public abstract class ResultBean<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only static fields are excluded, so unlike Gson's default this shared instance still reads
     * and writes transient fields such as data.
     */
    public static Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC).create();

    public String status;
    public int resultCode;
    public int dataCount;
    public int pageCount;
    protected transient JsonElement data;
    T t = null;


    public String getError() {
        return data == null ? "未知" : data.toString();
    }


    // Parses the raw data lazily and caches the result
    public final T getData() {
        if (t == null && data != null) {
            t = parseData();
        }
        return t;
    }

    public Gson getGson() {
        return gson;
    }

    public abstract T parseData();

}
