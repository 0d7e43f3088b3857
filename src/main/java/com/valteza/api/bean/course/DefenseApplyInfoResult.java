/*
 * Response whose data object is read into Data, which bundles the final draft with its nested
 * draft file, the request period's begin and end strings, and a numeric grade. The nested types
 * are static, so Gson creates them without an outer instance.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 毕业学习-获取答辩申请信息
public class DefenseApplyInfoResult extends ResultBean<DefenseApplyInfoResult.Data> {
    @Override
    public Data parseData() {
        return getGson().fromJson(data, Data.class);
    }

    public static class Period {
        public String defenseReqEnd;
        public String defenseReqBegin;
    }

    public static class Draft {
        public int id;
        public String path;
        public String title;
    }

    public static class FinalDraft {
        public Draft draft;
        public String title;
    }

    public static class DraftingGrade {
        public int grade;
    }

    public static class Data {
        public FinalDraft finalDraft;
        public Period period;
        public DraftingGrade draftingGrade;
    }
}
