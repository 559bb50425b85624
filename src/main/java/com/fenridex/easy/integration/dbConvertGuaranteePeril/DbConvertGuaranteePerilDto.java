/*
 * Holds one row of the guarantee/peril pairing table: a numeric id and the two codes. The row
 * mapper fills it through setters; the three-argument constructor sets everything at once.
 * toString prints all three fields.
 */
package com.fenridex.easy.integration.dbConvertGuaranteePeril;

/**
 * DTO GuaranteePeril Object.
 */
public class DbConvertGuaranteePerilDto
{
    private int id;
    private String guaranteeCode;
    private String perilCode;

    public DbConvertGuaranteePerilDto ()
    {
    }
    
    public DbConvertGuaranteePerilDto ( int id
                                       ,String guaranteeCode
                                       ,String perilCode
                                      )
    {
        this.id = id;
        this.guaranteeCode = guaranteeCode;
        this.perilCode = perilCode;
    }
    
    public String toString ()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append("id = ");          sb.append(id);
        sb.append(", guaranteeCode = ");    sb.append(guaranteeCode);
        sb.append(", perilCode = ");    sb.append(perilCode);
        sb.append(")");
        
        return sb.toString();
    }

    /**
     * Note the lowercase c in getPerilcode; convertListDto calls it by this name, so any rename
     * must be made there too.
     */
    public String getPerilcode ()
    {
        return perilCode;
    }

    public void setPerilCode (String perilCode)
    {
        this.perilCode = perilCode;
    }
    
    public String getGuaranteeCode ()
    {
        return guaranteeCode;
    }

    public void setGuaranteeCode (String guaranteeCode)
    {
        this.guaranteeCode = guaranteeCode;
    }
    
    public int getId ()
    {
        return id;
    }

    public void setId (int id)
    {
        this.id = id;
    }
    
}
