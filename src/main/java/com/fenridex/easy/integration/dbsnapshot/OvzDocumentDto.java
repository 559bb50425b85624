/*
 * Mutable holder for one document row: int id and seqnr, two long timestamps, the content bytes, a
 * type as text and a text print_item_data_id.
 */
package com.fenridex.easy.integration.dbsnapshot;

/**
 * One row of ovz_document; the timestamps are milliseconds.
 */
public class OvzDocumentDto {
	private int id;
	private int seqnr;
	/**
	 * The accessors keep the underscore, as in getCreation_timestamp, so code that reaches these
	 * fields by property name must use that spelling.
	 */
	private long creation_timestamp;
	private long update_timestamp;
	/**
	 * The array is stored and returned as the same reference, not copied, so writing into it later
	 * changes this DTO's content.
	 */
	private byte[] document;
	private String typeOfDocument;
	private String print_item_data_id;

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

	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	public String getTypeOfDocument() {
		return typeOfDocument;
	}

	public void setTypeOfDocument(String typeOfDocument) {
		this.typeOfDocument = typeOfDocument;
	}

	public String getPrint_item_data_id() {
		return print_item_data_id;
	}

	public void setPrint_item_data_id(String print_item_data_id) {
		this.print_item_data_id = print_item_data_id;
	}
}
