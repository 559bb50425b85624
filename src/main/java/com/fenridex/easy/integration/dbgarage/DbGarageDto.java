/*
 * Carries one garage's data as plain String fields with getters and setters, without validation.
 * DbGarage fills it from easy_garage rows, either completely through GarageRowMapper or with only
 * the make through MakeRowMapper. toString reports only make, name and zip code, so the bank and
 * contact fields never appear in its output.
 */
package com.fenridex.easy.integration.dbgarage;

/**
 * DTO Garage Object.
 */
public class DbGarageDto
{
    private String bankAccountNumber;
    private String iban;
    private String bic;
    private String branch;
    private String circuitCode;
    private String city;
    /**
     * conventionCode and type are both loaded from the conventionTypeCode column, so after a full
     * mapping they hold equal values.
     */
    private String conventionCode;
    private String email;
    private String fax;
    private String informex;
    /**
     * make is the only field set when the DTO comes from getMakes; all the others stay null there.
     */
    private String make;
    private String name;
    private String phone;
    /**
     * street is loaded from the address column, not from a column called street.
     */
    private String street;
    private String type;
    /**
     * vat is loaded from the vatNumber column and zipCode from the zip column.
     */
    private String vat;
    private String zipCode;

    public String getBankAccountNumber()
    {
        return bankAccountNumber;
    }

    public String getBranch()
    {
        return branch;
    }

    public String getCircuitCode()
    {
        return circuitCode;
    }

    public String getCity()
    {
        return city;
    }

    public String getConventionCode()
    {
        return conventionCode;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFax()
    {
        return fax;
    }

    public String getInformex()
    {
        return informex;
    }

    public String getMake()
    {
        return make;
    }

    public String getName()
    {
        return name;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getStreet()
    {
        return street;
    }

    public String getType()
    {
        return type;
    }

    public String getVat()
    {
        return vat;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public void setBankAccountNumber(String bankAccountNumber)
    {
        this.bankAccountNumber = bankAccountNumber;
    }
    
    public void setBranch(String branch)
    {
        this.branch = branch;
    }
    
    public void setCircuitCode(String circuitCode)
    {
        this.circuitCode = circuitCode;
    }
    
    public void setCity(String city)
    {
        this.city = city;
    } 

    public void setConventionCode(String conventionCode)
    {
        this.conventionCode = conventionCode;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public void setFax(String fax)
    {
        this.fax = fax;
    }
    
    public void setInformex(String informex)
    {
        this.informex = informex;
    }
    
    public void setMake(String make)
    {
        this.make = make;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setVat(String vat)
    {
        this.vat = vat;
    }

    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
    
    /**
     * Reads through the getters rather than the fields; any field that was not loaded prints as
     * the text null.
     */
    public java.lang.String toString ()
    {
        return new StringBuilder("Make = ")
            .append(getMake())
            .append(", Name =  ")
            .append(getName())
            .append(", ZipCode = ")
            .append(getZipCode())
            .toString();
    }

	/**
	 * bic and iban are read from their own columns by GarageRowMapper, and iban is also the match
	 * key for getGarageByIBAN.
	 */
	public String getBic() {
		return bic;
	}

	public void setBic(String bic) {
		this.bic = bic;
	}

	public String getIban() {
		return iban;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}
}
