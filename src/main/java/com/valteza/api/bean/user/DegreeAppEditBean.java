/*
 * Serializable holder of a degree application's answers: two yes/no declarations, a certificate
 * date, an English level and an int result.
 */
package com.valteza.api.bean.user;

import java.io.Serializable;

public class DegreeAppEditBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 是否有作弊行为
	 */
	public boolean isCheat;

	public String getCertificateDate;

	/**
	 * 是否违反法律
	 */
	public boolean isCrime;
	public String englishLevel;

	public int result;
}
