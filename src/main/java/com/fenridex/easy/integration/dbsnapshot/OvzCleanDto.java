/*
 * Holds a Date named before and a list of string key/value entries, with a toString that prints
 * both. Either field is null until its setter is called.
 */
package com.fenridex.easy.integration.dbsnapshot;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class OvzCleanDto {


	private Date before;
	
	private List<Map.Entry<String, String>> selection;

	public Date getBefore() {
		return before;
	}

	public void setBefore(Date before) {
		this.before = before;
	}

	public List<Map.Entry<String, String>> getSelection() {
		return selection;
	}

	public void setSelection(List<Map.Entry<String, String>> selection) {
		this.selection = selection;
	}

	@Override
	public String toString() {
		return "OvzCleanDto [before=" + before + ", selection=" + selection + "]";
	}
	
	
}
