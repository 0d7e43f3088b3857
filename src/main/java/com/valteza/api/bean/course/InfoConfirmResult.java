/*
 * Response whose data element the shared Gson parses as a plain String.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 提交信息确认
public class InfoConfirmResult extends ResultBean<String> {

    @Override
    public String parseData() {
        return getGson().fromJson(data, String.class);
    }

}
