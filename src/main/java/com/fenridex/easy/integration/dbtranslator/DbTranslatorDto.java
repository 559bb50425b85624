/*
 * Holds one mappingtexts row, a pvCode with its pvTextFr and pvTextNl, as
 * DbTranslator.getFullTable fills it through the setters.
 */
package com.fenridex.easy.integration.dbtranslator;

public class DbTranslatorDto {
	
	private String pvCode;
	private String pvTextFr;
	private String pvTextNl;
	 
	public String getPvTextFr() {
		return pvTextFr;
	}
	public String getPvTextNl() {
		return pvTextNl;
	}
	
	
	public void setPvTextFr(String value) {
		this.pvTextFr = value;
	}
	public void setPvTextNl(String value) {
		this.pvTextNl = value;
	}
	
	public String getPvCode() {
		return pvCode;
	}
	
	public void setPvCode(String value) {
		this.pvCode = value;
	}
	
}
