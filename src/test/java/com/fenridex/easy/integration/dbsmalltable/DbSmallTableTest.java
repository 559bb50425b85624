/*
 * Inserts one small-table row through DbSmallTable and reads it back, both in the full list and
 * under the name regions. It then empties the table.
 */
package com.fenridex.easy.integration.dbsmalltable;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.fenridex.TestDb;

public class DbSmallTableTest {

    @Test
    public void storesAndReadsSmallTables() {
        TestDb.clean("smalltables");
        final DbSmallTable tables = new DbSmallTable(TestDb.dataSource());
        final DbSmallTableDto dto = new DbSmallTableDto();
        dto.setId(7);
        dto.setCode("B");
        dto.setTableDesc("Brussels");
        tables.insert(dto);

        // The list comes back untyped, so each element is cast to DbSmallTableDto before its
        // fields are checked.
        final List<?> all = tables.getSmallTables();
        assertEquals(1, all.size());
        assertEquals(7, ((DbSmallTableDto) all.get(0)).getId());
        assertEquals("Brussels", ((DbSmallTableDto) all.get(0)).getTableDesc());
        assertEquals("B", ((DbSmallTableDto) tables.getTable("regions").get(0)).getCode());
        tables.deleteAll();
        assertEquals(0, tables.getSmallTables().size());
    }
}
