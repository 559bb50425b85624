/*
 * Mutable holder of a code and its description under an int id; each accessor only stores or
 * returns its field, so an unset id reads 0.
 */
package com.fenridex.easy.integration.dbsmalltable;

/**
 * One row of the smalltables table; id holds map_id.
 */
public class DbSmallTableDto {
	private int id;
	private String code;
	private String tableDesc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTableDesc() {
		return tableDesc;
	}

	public void setTableDesc(String tableDesc) {
		this.tableDesc = tableDesc;
	}
}
