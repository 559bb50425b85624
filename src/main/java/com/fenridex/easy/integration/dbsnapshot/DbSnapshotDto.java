/*
 * Bundles one OvzMasterDto with a list of OvzDataDto and a list of OvzDocumentDto as one value.
 * The setters store the given list references as they are, and each field stays null until it is
 * set.
 */
package com.fenridex.easy.integration.dbsnapshot;

import java.util.List;

public class DbSnapshotDto {

	private OvzMasterDto ovzMasterDto;
	private List<OvzDataDto> ovzDataDto;
	private List<OvzDocumentDto> ovzDocumentDto;

	public OvzMasterDto getOvzMasterDto() {
		return ovzMasterDto;
	}
	public void setOvzMasterDto(OvzMasterDto ovzMasterDto) {
		this.ovzMasterDto = ovzMasterDto;
	}
	public List<OvzDataDto> getOvzDataDto() {
		return ovzDataDto;
	}
	public void setOvzDataDto(List<OvzDataDto> ovzDataDto) {
		this.ovzDataDto = ovzDataDto;
	}
	public List<OvzDocumentDto> getOvzDocumentDto() {
		return ovzDocumentDto;
	}
	public void setOvzDocumentDto(List<OvzDocumentDto> ovzDocumentDto) {
		this.ovzDocumentDto = ovzDocumentDto;
	}
}
