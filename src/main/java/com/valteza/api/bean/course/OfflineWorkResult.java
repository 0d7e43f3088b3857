/*
 * Response whose data object becomes one OfflineWorkDetails: id, name, a single file name, path
 * and id, a resubmit flag, and a list of the student's submitted files.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.util.List;

public class OfflineWorkResult extends ResultBean<OfflineWorkResult.OfflineWorkDetails> {

    @Override
    public OfflineWorkDetails parseData() {
        return getGson().fromJson(data, OfflineWorkDetails.class);
    }

    public static class OffileWorkFile implements Serializable {

        public String fileName;

        public String filePath;
    }

    public static class OfflineWorkDetails  implements Serializable{

        public int id;

        public String name;
        
        public String fileName;

        public String filePath;

        public int fileId;
        
        public int replaceSubmitFlag;// 重新提交标记

        /**
         * Filled from the JSON array of the same key; null when that key is absent.
         */
        public List<OffileWorkFile> studentOffileWorkFiles;
    }
}
