/*
 * Plain holder with getters, setters and no checks; SortAdapter compares the sortLetters of
 * neighbouring rows and matches id against the current city id, so both are read for every row.
 */
package com.talrinex.aixinpeihu.city;

/**
 * One city of CityActivity's list: its name, id and the upper-case letter it is sorted under.
 */
public class SortModel {

	private String name;
	private String id;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
