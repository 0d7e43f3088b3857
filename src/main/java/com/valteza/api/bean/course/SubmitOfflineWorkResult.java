/*
 * Like CommentResult, parseData writes the raw data back out as a JSON string.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

public class SubmitOfflineWorkResult extends ResultBean<String> {
    private static final long serialVersionUID = 1L;
    public String info;

    @Override
    public String parseData() {
        return getGson().toJson(data);
    }

}
