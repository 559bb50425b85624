package com.fenridex.easy.integration.dbConvertGuaranteePeril;

import java.util.List;

/**
 * Lookup of the peril codes that belong to a guarantee within a line of business.
 */
public interface IConvertGuaranteePeril
{
    /**
     * get all GuaranteePeril's from DB based on guaranteeCode parameter.
     * 
     * @return a <CODE>List</CODE>.
     */
    public List<String> getPerilsFromGuarantee (String lob, String guaranteeCode);
}
