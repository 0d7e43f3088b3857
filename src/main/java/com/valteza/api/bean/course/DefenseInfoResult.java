/*
 * Response whose Data holds the final draft, request period, grade, thesis and report files,
 * publish state and the defense place, time and way. Its nested types are distinct from the
 * same-named ones in the other defense results.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

// 毕业学习-答辩信息
public class DefenseInfoResult extends ResultBean<DefenseInfoResult.Data> {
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
        public FinalDraft finalDraft;//终稿
        public Period period;//期限
        public DraftingGrade draftingGrade;//评分
        
        public DefenseThesis defenseThesis;//答辩论文
        public RepetitionReport repetitionReport;//重复率报告
        /**
         * An int, so an absent key reads as 0.
         */
        public int publishState; //答辩结果发布状态
        /**
         * Gson matches keys by field name, so renaming this field stops it being filled unless the
         * JSON key changes too.
         */
        public String degfenseLocal;//答辩地点
        public String defenseTime;//答辩时间
        public String defenseWay;// 答辩方式
    }
}
