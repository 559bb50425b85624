/*
 * Mutable holder for a named text value with start and end dates; the accessors store and return
 * fields unchanged. Because the dates are primitive longs, a NULL column and a date at exactly the
 * epoch both read as 0.
 */
package com.fenridex.easy.integration.dbparms;

/**
 * One row of the parms table; the dates are milliseconds, 0 where the column is NULL.
 */
public class DbParmsDto {
	private long id;
	private String name;
	private long startDate;
	private long endDate;
	private String value;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
