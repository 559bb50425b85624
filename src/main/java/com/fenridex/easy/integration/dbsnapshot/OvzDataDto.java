/*
 * Plain holder for one data record: two int keys, id and seqnr, a creation time and an update
 * time, a string payload and an int typeOfData. It has no logic, and its getters and setters read
 * and write the fields directly.
 */
package com.fenridex.easy.integration.dbsnapshot;

/**
 * One row of ovz_data; the timestamps are milliseconds. A field left unset stays 0.
 */
public class OvzDataDto {
	
	private int id;
	private int seqnr;
	private long creation_timestamp;
	private long update_timestamp;
	private String data;
	private int typeOfData;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSeqnr() {
		return seqnr;
	}

	public void setSeqnr(int seqnr) {
		this.seqnr = seqnr;
	}

	public long getCreation_timestamp() {
		return creation_timestamp;
	}

	public void setCreation_timestamp(long creation_timestamp) {
		this.creation_timestamp = creation_timestamp;
	}

	public long getUpdate_timestamp() {
		return update_timestamp;
	}

	public void setUpdate_timestamp(long update_timestamp) {
		this.update_timestamp = update_timestamp;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getTypeOfData() {
		return typeOfData;
	}

	public void setTypeOfData(int typeOfData) {
		this.typeOfData = typeOfData;
	}

}
