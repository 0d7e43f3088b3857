/*
 * Response whose Data repeats the apply-info fields and adds thesis and report file entries, a
 * state string, a reason string and a canCancel number. Period, Draft, FinalDraft and
 * DraftingGrade here are separate classes from the same-named ones in the other defense results,
 * so values cannot be assigned across them.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 毕业学习-取消答辩信息
public class DefenseCancelInfoResult extends ResultBean<DefenseCancelInfoResult.Data> {
	@Override
	public Data parseData() {
		return getGson().fromJson(data, Data.class);
	}
	
	public static class RepetitionReport {
		public int id;
		public String path;
		public String title;
	}
	
    public static class DefenseThesis {
        public int id;
        public String path;
        public String title;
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
        
        public DefenseThesis defenseThesis;
        public RepetitionReport repetitionReport;
        public String defenseState;
        public String unpassReason;
        /**
         * Kept as an int; a missing key leaves it at 0.
         */
        public int canCancel;
    }
}
