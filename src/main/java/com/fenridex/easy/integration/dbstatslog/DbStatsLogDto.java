/*
 * Mutable holder for one stats_log entry: a long id, a long creation time and fifteen text fields.
 * Each accessor only stores or returns its field, with no checks, so unset text reads null and the
 * longs read 0.
 */
package com.fenridex.easy.integration.dbstatslog;

/**
 * One row of the stats_log table; creation is in milliseconds.
 */
public class DbStatsLogDto {
	private long id;
	/**
	 * A primitive long, so an entry never given a time reads 0, the start of the epoch, not null.
	 */
	private long creation;
	private String domain;
	private String operation;
	/**
	 * Only a text field; it does not open, join or mark any database transaction.
	 */
	private String transaction;
	private String status;
	private String office;
	private String customer;
	/**
	 * mainAgent and agent are independent fields; setting one leaves the other unchanged.
	 */
	private String mainAgent;
	private String agent;
	private String lob;
	private String product;
	private String policy;
	private String endorsement;
	private String receipt;
	/**
	 * policy, endorsement, receipt and claim are all plain strings, so each may be set or left
	 * null on its own.
	 */
	private String claim;
	/**
	 * result and status are separate texts; nothing here keeps them consistent.
	 */
	private String result;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreation() {
		return creation;
	}

	public void setCreation(long creation) {
		this.creation = creation;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getMainAgent() {
		return mainAgent;
	}

	public void setMainAgent(String mainAgent) {
		this.mainAgent = mainAgent;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getLob() {
		return lob;
	}

	public void setLob(String lob) {
		this.lob = lob;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getEndorsement() {
		return endorsement;
	}

	public void setEndorsement(String endorsement) {
		this.endorsement = endorsement;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
