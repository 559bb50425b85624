/*
 * Mutable holder for one ovz_master row: an int id, two long timestamps, fourteen text fields and
 * five boolean flags. Each accessor only stores or returns its field, with no checks, so any text,
 * null included, passes through.
 */
package com.fenridex.easy.integration.dbsnapshot;

/**
 * One row of ovz_master; the timestamps are milliseconds and startDate is dd/MM/yyyy text.
 */
public class OvzMasterDto {
	private int id;
	/**
	 * These are primitive longs, so a row whose timestamps were never set reads 0, the epoch,
	 * rather than null.
	 */
	private long creation_timestamp;
	private long update_timestamp;
	private String userId;
	private String officeId;
	private String secId;
	private String agentId;
	private String lineOfBusiness;
	private String event;
	private String policyNumber;
	private String reference;
	/**
	 * Kept as text, so it compares as a string. With the day first, string order is not date
	 * order, and an impossible day is stored unchecked.
	 */
	private String startDate;
	private String status;
	private String name;
	private String firstName;
	/**
	 * The lower-case t and k give getSystemtype and getSystemkey, so the property names are
	 * systemtype and systemkey.
	 */
	private String systemtype;
	private String systemkey;
	/**
	 * The flags are primitive booleans, so an unset flag reads false and there is no unknown
	 * state. Their getters use the is prefix, as JavaBeans does for boolean.
	 */
	private boolean openAllowed;
	private boolean printAllowed;
	private boolean deleteAllowed;
	/**
	 * print is a separate flag from printAllowed; setting one leaves the other as it was.
	 */
	private boolean print;
	/**
	 * This is only a stored flag: nothing in this class hides or removes the row when it is true.
	 */
	private boolean logicalDelete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getSecId() {
		return secId;
	}

	public void setSecId(String secId) {
		this.secId = secId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getLineOfBusiness() {
		return lineOfBusiness;
	}

	public void setLineOfBusiness(String lineOfBusiness) {
		this.lineOfBusiness = lineOfBusiness;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSystemtype() {
		return systemtype;
	}

	public void setSystemtype(String systemtype) {
		this.systemtype = systemtype;
	}

	public String getSystemkey() {
		return systemkey;
	}

	public void setSystemkey(String systemkey) {
		this.systemkey = systemkey;
	}

	public boolean isOpenAllowed() {
		return openAllowed;
	}

	public void setOpenAllowed(boolean openAllowed) {
		this.openAllowed = openAllowed;
	}

	public boolean isPrintAllowed() {
		return printAllowed;
	}

	public void setPrintAllowed(boolean printAllowed) {
		this.printAllowed = printAllowed;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public void setDeleteAllowed(boolean deleteAllowed) {
		this.deleteAllowed = deleteAllowed;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public boolean isLogicalDelete() {
		return logicalDelete;
	}

	public void setLogicalDelete(boolean logicalDelete) {
		this.logicalDelete = logicalDelete;
	}
}
