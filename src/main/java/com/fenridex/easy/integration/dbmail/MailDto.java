package com.fenridex.easy.integration.dbmail;

import java.util.ArrayList;
import java.util.List;

public class MailDto {
    /** Mail master. */	
	private MailMasterDto mailMasterDto;
	
    /** Data. */
	private List<MailDataDto> mailDataDto = new ArrayList<MailDataDto>(); 
	
	/**
	 * @return the mailMasterDto
	 */
	public MailMasterDto getMailMasterDto() {
		return mailMasterDto;
	}
	/**
	 * @param mailMasterDto the mailMasterDto to set
	 */
	public void setMailMasterDto(final MailMasterDto mailMasterDto) {
		this.mailMasterDto = mailMasterDto;
	}
	/**
	 * @return the mailDataDto
	 */
	public List<MailDataDto> getMailDataDto() {
		return mailDataDto;
	}
	/**
	 * @param mailDataDto the mailDataDto to set
	 */
	public void setMailDataDto(final List<MailDataDto> mailDataDto) {
		this.mailDataDto = mailDataDto;
	}
}
