/*
 * Holds the parsed payload of a response about a student's graduation thesis. parseData turns the
 * inherited data value into one Data object with Gson, and Data holds the tutor, period,
 * drafting-grade, defense and final-grade objects declared below. Gson fills fields by reflection,
 * matching each JSON key to a field name exactly, so the getters and setters serve the rest of the
 * program and are not called during parsing. Every nested type implements Serializable, so a whole
 * Data tree can be serialized as long as each object it refers to is serializable too.
 */
package com.valteza.api.bean.course;

import com.valteza.api.bean.ResultBean;

import java.io.Serializable;
import java.util.List;

/**
 * 毕业论文信息
 */
public class ThesisAllInfoResult extends ResultBean<ThesisAllInfoResult.Data> {


    /**
     * Both the data value and getGson() are inherited from ResultBean. Each call parses again and
     * returns a new Data object, so a caller that needs the same instance more than once should
     * keep the returned reference.
     */
    @Override
    public Data parseData() {
        // Data.class is enough here because Data is not generic. A JSON key with no matching field
        // is ignored, and a field with no matching key keeps its Java default: int fields read 0,
        // and object or list fields read null.
        return getGson().fromJson(data, Data.class);
    }

    // 论文信息
    public static class Data implements Serializable {
        /**
         * defense and draftingGrade are null when their keys are absent from the JSON, so callers
         * have to check them before reading any nested value.
         */
        private Defense defense;
        private DraftingGrade draftingGrade;
        /**
         * For int fields such as electiveState, a missing key and an explicit 0 both leave 0, so
         * this field alone cannot tell the two cases apart.
         */
        private int electiveState;
        private String email;
        /**
         * Gson fills this with one FinalGrades per JSON array element, in array order. It stays
         * null, not empty, when the key is absent.
         */
        private List<FinalGrades> finalGrades;
        /**
         * noReadCount is a plain count taken straight from the JSON. Nothing in this class changes
         * it after parsing, so it only reflects the server's value at the time of the response.
         */
        private int noReadCount;
        private String phone;
        /**
         * publishFinalGradeState is an integer code copied as is. No constants in this class name
         * its values.
         */
        private int publishFinalGradeState;
        /**
         * This studentName is filled from the top level of the JSON and is separate from
         * ThesisTutor.studentName. The two are never synchronized, so they can differ.
         */
        private String studentName;
        private ThesisPeriod thesisPeriod;
        private ThesisTutor thesisTutor;
        /**
         * Each element must be a JSON string or a primitive that Gson can turn into one. An
         * element that is a JSON object makes parsing throw.
         */
        private List<String> thesises;

        /**
         * Setters only change this in-memory object. Gson writes fields directly, so a check added
         * to a setter would not run on parsed data.
         */
        public void setDefense(Defense defense) {
            this.defense = defense;
        }

        public Defense getDefense() {
            return this.defense;
        }

        public void setDraftingGrade(DraftingGrade draftingGrade) {
            this.draftingGrade = draftingGrade;
        }

        public DraftingGrade getDraftingGrade() {
            return this.draftingGrade;
        }

        public void setElectiveState(int electiveState) {
            this.electiveState = electiveState;
        }

        public int getElectiveState() {
            return this.electiveState;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail() {
            return this.email;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return this.phone;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentName() {
            return this.studentName;
        }

        public void setNoReadCount(int noReadCount) {
            this.noReadCount = noReadCount;
        }

        public int getNoReadCount() {
            return this.noReadCount;
        }

        public void setThesisPeriod(ThesisPeriod thesisPeriod) {
            this.thesisPeriod = thesisPeriod;
        }

        public ThesisPeriod getThesisPeriod() {
            return this.thesisPeriod;
        }

        public void setThesisTutor(ThesisTutor thesisTutor) {
            this.thesisTutor = thesisTutor;
        }

        public ThesisTutor getThesisTutor() {
            return this.thesisTutor;
        }

        public void setThesises(List<String> thesises) {
            this.thesises = thesises;
        }

        public List<String> getThesises() {
            return this.thesises;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it are seen by every
         * holder of this Data.
         */
        public List<FinalGrades> getFinalGrades() {
            return finalGrades;
        }

        public void setFinalGrades(List<FinalGrades> finalGrades) {
            this.finalGrades = finalGrades;
        }

        public int getPublishFinalGradeState() {
            return publishFinalGradeState;
        }

        public void setPublishFinalGradeState(int publishFinalGradeState) {
            this.publishFinalGradeState = publishFinalGradeState;
        }
    }

    // 论文基本信息
    public static class ThesisTutor implements Serializable {
        /**
         * courseBatchName also appears in ThesisPeriod and FinalGrades. Each copy is parsed from
         * its own JSON object, and nothing here keeps them equal.
         */
        private String courseBatchName;
        private int id;
        /**
         * Time fields are kept as raw strings with no date parsing in this class. They must be
         * parsed before they can be compared or reformatted.
         */
        private String infoConfirmTime;
        private String jobTitle;
        /**
         * preDefenseApplyState and publishState are integer codes copied unchanged from the JSON.
         * As with every int field here, an absent key reads as 0.
         */
        private int preDefenseApplyState;
        private int publishState;
        private String readTime;
        private String studentName;
        private String teacherName;

        public void setCourseBatchName(String courseBatchName) {
            this.courseBatchName = courseBatchName;
        }

        public String getCourseBatchName() {
            return this.courseBatchName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setInfoConfirmTime(String infoConfirmTime) {
            this.infoConfirmTime = infoConfirmTime;
        }

        public String getInfoConfirmTime() {
            return this.infoConfirmTime;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public String getJobTitle() {
            return this.jobTitle;
        }

        public void setPreDefenseApplyState(int preDefenseApplyState) {
            this.preDefenseApplyState = preDefenseApplyState;
        }

        public int getPreDefenseApplyState() {
            return this.preDefenseApplyState;
        }

        public void setPublishState(int publishState) {
            this.publishState = publishState;
        }

        public int getPublishState() {
            return this.publishState;
        }

        public void setReadTime(String readTime) {
            this.readTime = readTime;
        }

        public String getReadTime() {
            return this.readTime;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentName() {
            return this.studentName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getTeacherName() {
            return this.teacherName;
        }
    }

    // 论文提交情况时间
    public static class ThesisPeriod implements Serializable {
        /**
         * Each submission stage has a begin and an end string, and some stages also have a marking
         * end. Nothing here checks that a begin comes before its end, or that the stages are in
         * order.
         */
        private String courseBatchName;
        private String defenseReqBegin;
        private String defenseReqEnd;
        /**
         * draftingGradeQuery and thesisGradeQuery are strings like the other period fields, and no
         * format is enforced on them.
         */
        private String draftingGradeQuery;
        private String draftingGradeRecheckBegin;
        private String draftingGradeRecheckEnd;
        private String finalDraftMarkingEnd;
        private String finalDraftSubmittalBegin;
        private String finalDraftSubmittalEnd;
        private String firstDraftMarkingEnd;
        private String firstDraftSubmittalBegin;
        private String firstDraftSubmittalEnd;
        /**
         * id is an int. A JSON number larger than 2147483647 makes Gson throw while parsing.
         */
        private int id;
        private String secondDraftMarkingEnd;
        private String secondDraftSubmittalBegin;
        private String secondDraftSubmittalEnd;
        private String thesisGradeQuery;
        private String titleMarkingEnd;
        private String titleSubmittalBegin;
        private String titleSubmittalEnd;

        public void setCourseBatchName(String courseBatchName) {
            this.courseBatchName = courseBatchName;
        }

        public String getCourseBatchName() {
            return this.courseBatchName;
        }

        public void setDefenseReqBegin(String defenseReqBegin) {
            this.defenseReqBegin = defenseReqBegin;
        }

        public String getDefenseReqBegin() {
            return this.defenseReqBegin;
        }

        public void setDefenseReqEnd(String defenseReqEnd) {
            this.defenseReqEnd = defenseReqEnd;
        }

        public String getDefenseReqEnd() {
            return this.defenseReqEnd;
        }

        public void setDraftingGradeQuery(String draftingGradeQuery) {
            this.draftingGradeQuery = draftingGradeQuery;
        }

        public String getDraftingGradeQuery() {
            return this.draftingGradeQuery;
        }

        public void setDraftingGradeRecheckBegin(String draftingGradeRecheckBegin) {
            this.draftingGradeRecheckBegin = draftingGradeRecheckBegin;
        }

        public String getDraftingGradeRecheckBegin() {
            return this.draftingGradeRecheckBegin;
        }

        public void setDraftingGradeRecheckEnd(String draftingGradeRecheckEnd) {
            this.draftingGradeRecheckEnd = draftingGradeRecheckEnd;
        }

        public String getDraftingGradeRecheckEnd() {
            return this.draftingGradeRecheckEnd;
        }

        public void setFinalDraftMarkingEnd(String finalDraftMarkingEnd) {
            this.finalDraftMarkingEnd = finalDraftMarkingEnd;
        }

        public String getFinalDraftMarkingEnd() {
            return this.finalDraftMarkingEnd;
        }

        public void setFinalDraftSubmittalBegin(String finalDraftSubmittalBegin) {
            this.finalDraftSubmittalBegin = finalDraftSubmittalBegin;
        }

        public String getFinalDraftSubmittalBegin() {
            return this.finalDraftSubmittalBegin;
        }

        public void setFinalDraftSubmittalEnd(String finalDraftSubmittalEnd) {
            this.finalDraftSubmittalEnd = finalDraftSubmittalEnd;
        }

        public String getFinalDraftSubmittalEnd() {
            return this.finalDraftSubmittalEnd;
        }

        public void setFirstDraftMarkingEnd(String firstDraftMarkingEnd) {
            this.firstDraftMarkingEnd = firstDraftMarkingEnd;
        }

        public String getFirstDraftMarkingEnd() {
            return this.firstDraftMarkingEnd;
        }

        public void setFirstDraftSubmittalBegin(String firstDraftSubmittalBegin) {
            this.firstDraftSubmittalBegin = firstDraftSubmittalBegin;
        }

        public String getFirstDraftSubmittalBegin() {
            return this.firstDraftSubmittalBegin;
        }

        public void setFirstDraftSubmittalEnd(String firstDraftSubmittalEnd) {
            this.firstDraftSubmittalEnd = firstDraftSubmittalEnd;
        }

        public String getFirstDraftSubmittalEnd() {
            return this.firstDraftSubmittalEnd;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setSecondDraftMarkingEnd(String secondDraftMarkingEnd) {
            this.secondDraftMarkingEnd = secondDraftMarkingEnd;
        }

        public String getSecondDraftMarkingEnd() {
            return this.secondDraftMarkingEnd;
        }

        public void setSecondDraftSubmittalBegin(String secondDraftSubmittalBegin) {
            this.secondDraftSubmittalBegin = secondDraftSubmittalBegin;
        }

        public String getSecondDraftSubmittalBegin() {
            return this.secondDraftSubmittalBegin;
        }

        public void setSecondDraftSubmittalEnd(String secondDraftSubmittalEnd) {
            this.secondDraftSubmittalEnd = secondDraftSubmittalEnd;
        }

        public String getSecondDraftSubmittalEnd() {
            return this.secondDraftSubmittalEnd;
        }

        public void setThesisGradeQuery(String thesisGradeQuery) {
            this.thesisGradeQuery = thesisGradeQuery;
        }

        public String getThesisGradeQuery() {
            return this.thesisGradeQuery;
        }

        public void setTitleMarkingEnd(String titleMarkingEnd) {
            this.titleMarkingEnd = titleMarkingEnd;
        }

        public String getTitleMarkingEnd() {
            return this.titleMarkingEnd;
        }

        public void setTitleSubmittalBegin(String titleSubmittalBegin) {
            this.titleSubmittalBegin = titleSubmittalBegin;
        }

        public String getTitleSubmittalBegin() {
            return this.titleSubmittalBegin;
        }

        public void setTitleSubmittalEnd(String titleSubmittalEnd) {
            this.titleSubmittalEnd = titleSubmittalEnd;
        }

        public String getTitleSubmittalEnd() {
            return this.titleSubmittalEnd;
        }
    }


    /**
     * Holds one drafting grade. grade is an int, so a fractional JSON value such as 85.5 makes
     * Gson throw a number-format error instead of rounding.
     */
    public static class DraftingGrade implements Serializable {
        private int grade;
        private int id;
        /**
         * operTime is an unparsed string, like the other time fields in this file.
         */
        private String operTime;

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public int getGrade() {
            return this.grade;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setOperTime(String operTime) {
            this.operTime = operTime;
        }

        public String getOperTime() {
            return this.operTime;
        }
    }

    // 预答辩信息
    public static class Defense implements Serializable {
        /**
         * canApply is an int flag copied as is. A missing key reads as 0, the same as an explicit
         * 0.
         */
        private int canApply;
        /**
         * defenseThesis, finalThesis and repetitionReport are plain strings here, unlike
         * FinalGrades.finalThesis, which is a FinalThesis object with its own id, path and title.
         */
        private String defenseThesis;
        private String defenseThesisTitle;
        private String defenseTime;
        private String defenseWay;
        /**
         * The field name degfenseLocal must stay exactly as spelled to match its JSON key.
         * Renaming it leaves the value always null.
         */
        private String degfenseLocal;
        private String finalThesis;
        private String finalThesisTitle;
        /**
         * id is a long, unlike the int ids in the other nested types, so only this one accepts
         * values above 2147483647.
         */
        private long id;
        private int publishState;
        private String repetitionReport;

        public void setCanApply(int canApply) {
            this.canApply = canApply;
        }

        public int getCanApply() {
            return this.canApply;
        }

        public void setDefenseThesis(String defenseThesis) {
            this.defenseThesis = defenseThesis;
        }

        public String getDefenseThesis() {
            return this.defenseThesis;
        }

        public void setDefenseThesisTitle(String defenseThesisTitle) {
            this.defenseThesisTitle = defenseThesisTitle;
        }

        public String getDefenseThesisTitle() {
            return this.defenseThesisTitle;
        }

        public void setDefenseTime(String defenseTime) {
            this.defenseTime = defenseTime;
        }

        public String getDefenseTime() {
            return this.defenseTime;
        }

        public void setDefenseWay(String defenseWay) {
            this.defenseWay = defenseWay;
        }

        public String getDefenseWay() {
            return this.defenseWay;
        }

        public void setDegfenseLocal(String degfenseLocal) {
            this.degfenseLocal = degfenseLocal;
        }

        public String getDegfenseLocal() {
            return this.degfenseLocal;
        }

        public void setFinalThesis(String finalThesis) {
            this.finalThesis = finalThesis;
        }

        public String getFinalThesis() {
            return this.finalThesis;
        }

        public void setFinalThesisTitle(String finalThesisTitle) {
            this.finalThesisTitle = finalThesisTitle;
        }

        public String getFinalThesisTitle() {
            return this.finalThesisTitle;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        public void setPublishState(int publishState) {
            this.publishState = publishState;
        }

        public int getPublishState() {
            return this.publishState;
        }

        public void setRepetitionReport(String repetitionReport) {
            this.repetitionReport = repetitionReport;
        }

        public String getRepetitionReport() {
            return this.repetitionReport;
        }
    }


    /**
     * FinalGrades is one element of Data.finalGrades. draftGrade and finalGrade are ints, so a
     * fractional JSON grade makes parsing throw.
     */
    public static class FinalGrades implements Serializable {
        private String courseBatchName;
        private int draftGrade;
        private int finalGrade;
        /**
         * finalThesis and finalThesisTitle are parsed independently. The title string here and
         * FinalThesis.title can differ, because nothing ties them together.
         */
        private FinalThesis finalThesis;
        private String finalThesisTitle;

        public String getCourseBatchName() {
            return courseBatchName;
        }

        public void setCourseBatchName(String courseBatchName) {
            this.courseBatchName = courseBatchName;
        }

        public int getDraftGrade() {
            return draftGrade;
        }

        public void setDraftGrade(int draftGrade) {
            this.draftGrade = draftGrade;
        }

        public int getFinalGrade() {
            return finalGrade;
        }

        public void setFinalGrade(int finalGrade) {
            this.finalGrade = finalGrade;
        }

        public FinalThesis getFinalThesis() {
            return finalThesis;
        }

        public void setFinalThesis(FinalThesis finalThesis) {
            this.finalThesis = finalThesis;
        }

        public String getFinalThesisTitle() {
            return finalThesisTitle;
        }

        public void setFinalThesisTitle(String finalThesisTitle) {
            this.finalThesisTitle = finalThesisTitle;
        }
    }

    /**
     * FinalThesis is the file reference inside FinalGrades. Its path is kept as the raw string
     * from the JSON, with no checking or resolving in this class.
     */
    public static class FinalThesis implements Serializable {
        private int id;
        private String path;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
