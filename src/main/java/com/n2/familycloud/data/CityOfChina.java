/*
 * Row holder for one city read from the city table. The location screen lists the cities by their
 * district field and uses the initials to jump the list to a letter.
 */
package com.n2.familycloud.data;

/**
 * A city of the asset city.db (table t_city), see db/CityDatabase. The flag marks the first city
 * of an initial-letter group.
 */
public class CityOfChina {

	private String mNamecn;

	private String mDistricten;

	private String mProvcn;

	/**
	 * Compared with equals against the letter from the letter bar, so it must have the same case
	 * and form as those letters.
	 */
	private String mInitials;

	private boolean mFlag;

	public String getNamecn() {
		return mNamecn;
	}

	public void setNamecn(String namecn) {
		mNamecn = namecn;
	}

	public String getDistricten() {
		return mDistricten;
	}

	public void setDistricten(String districten) {
		mDistricten = districten;
	}

	public void setProvcn(String provcn) {
		mProvcn = provcn;
	}

	public String getInitials() {
		return mInitials;
	}

	public void setInitials(String initials) {
		mInitials = initials;
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
	}

}
