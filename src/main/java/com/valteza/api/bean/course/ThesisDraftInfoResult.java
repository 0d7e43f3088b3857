/*
 * Parses a response whose data is a JSON array of thesis draft records into a LinkedList of Data.
 * Each record holds submission and check times, status strings, a version number, and up to three
 * file references. Draft and Outline have the same three fields but are unrelated types, and
 * Outline is used for both outline and remarkDraft. None of these classes implements Serializable,
 * unlike the nested types in ThesisAllInfoResult.
 */
package com.valteza.api.bean.course;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ThesisDraftInfoResult extends ResultBean<List<ThesisDraftInfoResult.Data>>{


    /**
     * Each call parses the inherited data value again and returns a new list.
     */
    @Override
    public List<Data> parseData() {
        // The anonymous TypeToken subclass keeps the generic argument LinkedList<Data> at runtime,
        // which a plain class literal cannot do because of erasure. Gson then builds a LinkedList,
        // so get(i) walks the nodes and takes time linear in i.
        Type listType = new TypeToken<LinkedList<Data>>(){}.getType();
        // An empty JSON array gives an empty list. A JSON object where the array is expected makes
        // Gson throw.
        return getGson().fromJson(data, listType);
    }

    /**
     * Data is one element of the draft array. Fields are matched to JSON keys by name, and absent
     * keys leave 0 or null.
     */
    public static class Data {

        private String checkDraftingGradeTime;

        private String checkRemarkTime;

        private Draft draft;

        /**
         * finalized, marked and submited are strings, not booleans, and this class does not check
         * their values. The name submited must keep that spelling to match its key.
         */
        private String finalized;

        private int id;

        /**
         * isCurrent is an int flag. A missing key and an explicit 0 both read as 0.
         */
        private int isCurrent;

        private String marked;

        private Outline outline;

        private String remark;

        /**
         * remarkDraft reuses Outline because it has the same id, name and path shape. It is null
         * when the key is absent.
         */
        private Outline remarkDraft;

        private String submitEndTime;

        private String submitRepetitionReportTime;

        private String submitStartTime;

        private String submited;

        private String summary;

        private String title;

        /**
         * version is an int copied as is. The list order comes from the JSON array, not from this
         * value.
         */
        private int version;

        public void setCheckDraftingGradeTime(String checkDraftingGradeTime) {
            this.checkDraftingGradeTime = checkDraftingGradeTime;
        }

        public String getCheckDraftingGradeTime() {
            return this.checkDraftingGradeTime;
        }

        public void setCheckRemarkTime(String checkRemarkTime) {
            this.checkRemarkTime = checkRemarkTime;
        }

        public String getCheckRemarkTime() {
            return this.checkRemarkTime;
        }

        public void setDraft(Draft draft) {
            this.draft = draft;
        }

        public Draft getDraft() {
            return this.draft;
        }

        public void setFinalized(String finalized) {
            this.finalized = finalized;
        }

        public String getFinalized() {
            return this.finalized;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setIsCurrent(int isCurrent) {
            this.isCurrent = isCurrent;
        }

        public int getIsCurrent() {
            return this.isCurrent;
        }

        public void setMarked(String marked) {
            this.marked = marked;
        }

        public String getMarked() {
            return this.marked;
        }

        public void setOutline(Outline outline) {
            this.outline = outline;
        }

        public Outline getOutline() {
            return this.outline;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRemark() {
            return this.remark;
        }

        public void setRemarkDraft(Outline remarkDraft) {
            this.remarkDraft = remarkDraft;
        }

        public Outline getRemarkDraft() {
            return this.remarkDraft;
        }

        public void setSubmitEndTime(String submitEndTime) {
            this.submitEndTime = submitEndTime;
        }

        public String getSubmitEndTime() {
            return this.submitEndTime;
        }

        public void setSubmitRepetitionReportTime(String submitRepetitionReportTime) {
            this.submitRepetitionReportTime = submitRepetitionReportTime;
        }

        public String getSubmitRepetitionReportTime() {
            return this.submitRepetitionReportTime;
        }

        public void setSubmitStartTime(String submitStartTime) {
            this.submitStartTime = submitStartTime;
        }

        public String getSubmitStartTime() {
            return this.submitStartTime;
        }

        public void setSubmited(String submited) {
            this.submited = submited;
        }

        public String getSubmited() {
            return this.submited;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSummary() {
            return this.summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return this.version;
        }

    }


    /**
     * Outline is a file reference with id, name and path. It is shared by Data.outline and
     * Data.remarkDraft.
     */
    public static class Outline{
        private int id;
        private String name;
        private String path;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

    }

    /**
     * Draft has the same fields as Outline but is a separate type, so moving a value between the
     * two means copying each field.
     */
    public static class Draft {
        private int id;
        private String name;
        private String path;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

    }
}
