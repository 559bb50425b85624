/*
 * Mutable holder for one mail with sender, recipients, subject, body, timing, status and exception
 * text; each accessor stores or returns its field unchanged, so unset longs read 0 and unset
 * strings read null.
 */
package com.fenridex.easy.integration.dbmail;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of mail_master. The recipient lists start empty, so a mail without cc is stored as "[]".
 */
public class MailMasterDto {
	private int id;
	private long creationTime;
	private long updateTime;
	private String type;
	private String from;
	/**
	 * getTo, getCc and getBcc return the live list, so addresses can be added through the getter
	 * without a setter. A setter replaces the list, and passing null there drops the empty
	 * default, so later getter calls return null.
	 */
	private List<String> to = new ArrayList<String>();
	private List<String> cc = new ArrayList<String>();
	private List<String> bcc = new ArrayList<String>();
	private String subject;
	private String body;
	/**
	 * sendDuration, like creationTime and updateTime, is a bare long; this class sets no unit and
	 * no default beyond 0.
	 */
	private long sendDuration;
	private String status;
	private String exception;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public List<String> getCc() {
		return cc;
	}

	public void setCc(List<String> cc) {
		this.cc = cc;
	}

	public List<String> getBcc() {
		return bcc;
	}

	public void setBcc(List<String> bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getSendDuration() {
		return sendDuration;
	}

	public void setSendDuration(long sendDuration) {
		this.sendDuration = sendDuration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}
}
