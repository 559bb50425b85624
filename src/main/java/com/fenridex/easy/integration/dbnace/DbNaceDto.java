/*
 * Carries one nace row between DbNace and its callers as five plain strings. The row mapper fills
 * them, or a caller sets them before insert; each field is null until set.
 */
package com.fenridex.easy.integration.dbnace;

public class DbNaceDto {
	private String naceCode;
	private String naceDigit;
	private String nace88Code;
	private String language;
	private String label;

	public String getLabel() {
		return label;
	}

	/**
	 * The parameter name differs, but this writes the field stored in the label column.
	 */
	public void setLabel(String naceLabel) {
		this.label = naceLabel;
	}

	public String getNaceCode() {
		return naceCode;
	}

	public void setNaceCode(String naceCode) {
		this.naceCode = naceCode;
	}

	public String getNaceDigit() {
		return naceDigit;
	}

	public void setNaceDigit(String naceDigit) {
		this.naceDigit = naceDigit;
	}

	public String getNace88Code() {
		return nace88Code;
	}

	public void setNace88Code(String nace88Code) {
		this.nace88Code = nace88Code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
