/*
 * Parses the payload into one student's profile: contact details, centre, education level, major
 * and entrance batch as names with their ids, plus account balance. A new object is built on every
 * parseData call.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.ResultBean;

public class PersonalInfoResult extends ResultBean<PersonalInfoResult.PersonalInfo> {
	private static final long serialVersionUID = 1L;

	@Override
	public PersonalInfo parseData() {
		return getGson().fromJson(data, PersonalInfo.class);
	}

	public class PersonalInfo {
		public String centerName;
		public String eduLevelName;
		public int eduLevelId;
		/**
		 * Kept as text, so the amount keeps the server's formatting and must be parsed before any
		 * arithmetic.
		 */
		public String accountBalance;
		public String mobi;
		public String entranceBatchName;
		public String studentNo;
		public String email;
		public String address;
		public String birthday;
		public String majorName;
		public int centerId;
		public int id;
		public int majorId;
		public String name;
		public String sex;
		public String status;
		public int entranceBatchId;
		public String tel;
	}
}
