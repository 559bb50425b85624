/*
 * Mutable holder for one attachment: id and seqnr as ints, filename and type as text, and the
 * content as the InputStream it was given.
 */
package com.fenridex.easy.integration.dbmail;

import java.io.InputStream;

/**
 * One attachment row of mail_data; the stream is read once, when the row is inserted.
 */
public class MailDataDto {
	private int id;
	private int seqnr;
	private String filename;
	private String type;
	/**
	 * Only the reference is held; this class never opens, reads or closes the stream, and every
	 * getter call returns that same stream.
	 */
	private InputStream inputStream;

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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
