/*
 * Reads and clears the easy_claimreg_guarantee_peril table, which pairs a guarantee code with a
 * peril code under a lob value. Each lookup builds a fresh JdbcTemplate from the stored DataSource
 * and filters by one code plus lob. It then maps rows through GuaranteePerilRowMapper into
 * DbConvertGuaranteePerilDto objects and returns only the opposite code: peril codes through
 * convertListDto, guarantee codes through an inline loop. The DataSource is the only state the
 * methods share, so they can be called in any order.
 */
package com.fenridex.easy.integration.dbConvertGuaranteePeril;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DbConvertGuaranteePeril implements IConvertGuaranteePeril
{
    /**
     * The table and column names are spliced into the SQL text, so they must match the schema
     * exactly; only the values are bound through ? placeholders.
     */
    private static final String TABLE_CONVERTABLE                   = "easy_claimreg_guarantee_peril";
    
    private static final String COLUMN_ID                           = "id";
    private static final String COLUMN_LOB                          = "lob";
    private static final String COLUMN_GuaranteeCode                = "guaranteeCode";
    private static final String COLUMN_PerilCode                    = "perilCode";
    
    private DataSource dataSource;

    
    /**
     * Fills id, guaranteeCode and perilCode from each row; lob serves only as a query filter and
     * is never read back into the DTO.
     */
    private static class GuaranteePerilRowMapper implements RowMapper
    {
        /**
         * Maps a JDBC result set data to a full dto.
         * @param rs 
         * @param rowNum rowNumber
         * @return a <CODE>Object</CODE>.
         * @throws SQLException 
         */
        public Object mapRow (ResultSet rs, int rowNum) throws SQLException
        {
            DbConvertGuaranteePerilDto guarPerilDto = new DbConvertGuaranteePerilDto();
            
            guarPerilDto.setId(rs.getInt(COLUMN_ID));
            guarPerilDto.setGuaranteeCode(rs.getString(COLUMN_GuaranteeCode));
            guarPerilDto.setPerilCode(rs.getString(COLUMN_PerilCode));

            return guarPerilDto;
        }
    }

    public DbConvertGuaranteePeril (DataSource dataSource)
    {
        this.dataSource = dataSource;
    }
    
    /**
     * get all DbGuaranteePeril's from DB based on guaranteeCode parameter.
     * 
     * @return a <CODE>List</CODE>.
     */
    public List<String> getPerilsFromGuarantee (String lob, String guaranteeCode)
    {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        
        String query = new StringBuilder("SELECT * FROM ") 
                .append(TABLE_CONVERTABLE)
                .append(" where ")
                .append(COLUMN_GuaranteeCode)
                .append(" = ?")
                .append(" AND ")
                .append(COLUMN_LOB)
                .append(" = ?")
                .toString();
        // The order must match the placeholders: guaranteeCode first, then lob. For guaranteeCode
        // "G1" and lob "L", the query keeps rows where guaranteeCode = 'G1' AND lob = 'L'. A null
        // argument is compared with = and so matches no rows.
        Object[] params = { guaranteeCode, lob };
        
        List ret = sql.query(query, params, new GuaranteePerilRowMapper());
        // No DISTINCT is applied, so a peril paired with the guarantee in several rows appears
        // that many times; no match yields an empty list.
        return convertListDto(ret);
    }
    
    /**
     * get all DbGuaranteePeril's from DB based on peril code parameter.
     * 
     * @return a <CODE>List</CODE>.
     */
    public List getGuaranteesFromPerils (String lob, String perilCode)
    {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        
        String query = new StringBuilder("SELECT * FROM ") 
                .append(TABLE_CONVERTABLE)
                .append(" where ")
                .append(COLUMN_PerilCode)
                .append(" = ?")
                .append(" AND ")
                .append(COLUMN_LOB)
                .append(" = ?")
                .toString();
        // Here the placeholder order is perilCode first, then lob.
        Object[] params = { perilCode, lob };
        
        List ret = sql.query(query, params, new GuaranteePerilRowMapper());
        List<String> guaranteeCodes = new ArrayList<String>();
        // Each element is a DbConvertGuaranteePerilDto because GuaranteePerilRowMapper built it;
        // only its guarantee code is kept, in result order.
        for (Object row : ret)
        {
            guaranteeCodes.add(((DbConvertGuaranteePerilDto) row).getGuaranteeCode());
        }
        return guaranteeCodes;
    }
    
    public void deleteAll ()
    {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        
        String query = new StringBuilder("DELETE FROM ")
            .append(TABLE_CONVERTABLE)
            .toString();
        
        // Removes every row of the table in a single statement, with no lob or code filter.
        sql.update(query);
    }

    /**
     * Public and static, so any list of DbConvertGuaranteePerilDto can be turned into its peril
     * codes, keeping order and duplicates. Any other element type throws ClassCastException, and a
     * null list throws NullPointerException.
     */
    public static List<String> convertListDto (List dto)
    {
        List<String> perilsCode = new ArrayList();
        DbConvertGuaranteePerilDto guaranteePeril;
        Iterator iterator = dto.iterator();
        
        while (iterator.hasNext())
        {
            guaranteePeril = (DbConvertGuaranteePerilDto)iterator.next();
            String perilCode = guaranteePeril.getPerilcode();
            perilsCode.add(perilCode);
        }
        
        return perilsCode;
    }
}
