/*
 * Parses the payload into elective records, each pairing one course batch with the electives
 * chosen in it. parseData rebuilds the list on every call.
 */
package com.valteza.api.bean.user;

import com.google.gson.reflect.TypeToken;
import com.valteza.api.bean.ResultBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ElectiveRecordResult extends ResultBean<List<ElectiveRecordResult.ElectiveRecord>> {

	@Override
	public List<ElectiveRecord> parseData() {
		// The TypeToken carries the element type, so one fromJson call also fills the nested
		// courseBatch and electives of each record.
		Type listType = new TypeToken<LinkedList<ElectiveRecord>>() {
		}.getType();
		return getGson().fromJson(data, listType);
	}

	public class ElectiveRecord {

		public CourseBatch courseBatch;

		public class CourseBatch {
			public String memo;
			public String code;
			public int id;
			public String name;
			public String season;
			public String state;
			public String tutorEnd;
			public String tutorStart;
			public String enabled;
			public String creator;
			public String created;
			public String year;
		}

		public List<Electives> electives;

		public class Electives {
			public String elected;
			public int courseId;
			public int electiveId;
			public String courseName;
		}

	}

}
