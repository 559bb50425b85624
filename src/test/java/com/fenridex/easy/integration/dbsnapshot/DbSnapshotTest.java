/*
 * Exercises DbSnapshot, which stores a snapshot as one ovz_master row plus ordered ovz_data and
 * ovz_document rows. The tests cover insert, load, search, partial updates and several kinds of
 * deletion. setUp empties ovz_master and keeps the JdbcTemplate from TestDb.clean for raw row
 * counts and direct edits. The snapshot helper builds a master whose policy number is P- plus the
 * name, with empty child lists. insert adds one type-1 data row holding the name as XML, so the
 * names helper can tell results apart and searchInXmlDataField has something to find.
 */
package com.fenridex.easy.integration.dbsnapshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbSnapshotTest {
    private JdbcTemplate sql;
    private DbSnapshot snapshots;

    @Before
    public void setUp() {
        sql = TestDb.clean("ovz_master");
        snapshots = new DbSnapshot(TestDb.dataSource());
    }

    private static OvzDataDto data(final int type, final String content) {
        final OvzDataDto data = new OvzDataDto();
        data.setTypeOfData(type);
        data.setData(content);
        return data;
    }

    private static OvzDocumentDto document(final int seqnr, final String type, final byte[] content) {
        final OvzDocumentDto document = new OvzDocumentDto();
        document.setSeqnr(seqnr);
        document.setTypeOfDocument(type);
        document.setDocument(content);
        return document;
    }

    private static DbSnapshotDto snapshot(final String name, final String status, final String agentId, final String systemkey) {
        final OvzMasterDto master = new OvzMasterDto();
        master.setPolicyNumber("P-" + name);
        master.setName(name);
        master.setStatus(status);
        master.setAgentId(agentId);
        master.setSystemkey(systemkey);
        master.setLineOfBusiness("vehicle");
        master.setOpenAllowed(true);
        final DbSnapshotDto snapshot = new DbSnapshotDto();
        snapshot.setOvzMasterDto(master);
        snapshot.setOvzDataDto(new ArrayList<OvzDataDto>());
        snapshot.setOvzDocumentDto(new ArrayList<OvzDocumentDto>());
        return snapshot;
    }

    private int insert(final String name, final String status, final String agentId, final String systemkey) {
        final DbSnapshotDto snapshot = snapshot(name, status, agentId, systemkey);
        snapshot.getOvzDataDto().add(data(1, "<" + name + "/>"));
        return snapshots.insertSnapshot(snapshot);
    }

    private static List<String> names(final List<DbSnapshotDto> found) {
        final List<String> names = new ArrayList<String>();
        for (final DbSnapshotDto snapshot : found) {
            names.add(snapshot.getOvzMasterDto().getName());
        }
        return names;
    }

    private int count(final String table) {
        return sql.queryForInt("SELECT count(*) FROM " + table);
    }

    @Test
    public void insertsAndLoadsASnapshotWhole() throws Exception {
        final DbSnapshotDto snapshot = snapshot("Janssens", "OPEN", "A1", "K1");
        // Data rows go in out of type order, and one is type 0. The load below is expected to
        // return that row as type 1, sorted ahead of type 2.
        snapshot.getOvzDataDto().add(data(2, "<b/>"));
        snapshot.getOvzDataDto().add(data(0, "<a/>"));
        // An empty document type is expected to read back as 000.
        snapshot.getOvzDocumentDto().add(document(0, "", new byte[] {1, 2, 3}));
        final int id = snapshots.insertSnapshot(snapshot);

        final DbSnapshotDto read = snapshots.getSnapshot(id);
        assertEquals("P-Janssens", read.getOvzMasterDto().getPolicyNumber());
        assertTrue(read.getOvzMasterDto().isOpenAllowed());
        // Print was never set, so it is expected to read back as false.
        assertFalse(read.getOvzMasterDto().isPrint());
        final OvzDataDto first = read.getOvzDataDto().get(0);
        assertEquals(1, first.getTypeOfData());
        assertEquals("<a/>", first.getData());
        assertTrue(first.getCreation_timestamp() > 0);
        // On a fresh insert, the creation and update timestamps of a data row are expected to be
        // equal.
        assertEquals(first.getCreation_timestamp(), first.getUpdate_timestamp());
        assertEquals("<b/>", read.getOvzDataDto().get(1).getData());
        assertEquals("000", read.getOvzDocumentDto().get(0).getTypeOfDocument());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getOvzDocumentDto().get(0).getDocument());

        // The pause gives the second snapshot a later timestamp, because the policy search is
        // expected to return the newest first.
        Thread.sleep(5);
        // The second snapshot has no system key and no child rows. The key lookup therefore still
        // finds only the first, and index 1 of the policy list carries its two data rows.
        final int newer = snapshots.insertSnapshot(snapshot("Janssens", "OPEN", "A1", null));
        final List<DbSnapshotDto> byPolicy = snapshots.getSnapshotsByPolicy("P-Janssens");
        assertEquals(2, byPolicy.size());
        assertEquals(newer, byPolicy.get(0).getOvzMasterDto().getId());
        assertEquals(2, byPolicy.get(1).getOvzDataDto().size());
        final DbSnapshotDto byKey = snapshots.getSnapshotBySystemKey("K1");
        assertEquals(id, byKey.getOvzMasterDto().getId());
        assertEquals(1, byKey.getOvzDocumentDto().size());
    }

    @Test
    public void findsSummaries() {
        insert("Janssens", "OPEN", "A1", null);
        insert("Peeters", "OPEN", "A2", null);
        insert("Jansen", "CLOSED", "A1", null);
        insert("Maes", "OPEN", "A3", null);

        // Status OPEN and the lowercase fragment jans together leave only Janssens. Jansen is
        // excluded as CLOSED, and the match on jans is expected to ignore case.
        assertEquals(Arrays.asList("Janssens"), names(snapshots.getSummaries(null, null, null, null,
                new String[] {"OPEN"}, null, new String[] {"jans"}, null, null, (String[]) null)));
        assertEquals(4, snapshots.getSummaries(null, null, null, null, null, null, null, null, null).size());

        // The names are sorted before comparing because the order of this result is not pinned.
        final List<String> open = names(snapshots.getSnapshotByStatusAndAgentId(Arrays.asList("OPEN"), Arrays.asList("A1", "A2")));
        Collections.sort(open);
        assertEquals(Arrays.asList("Janssens", "Peeters"), open);
        // An empty status list applies no status filter, so all three snapshots of agents A1 and
        // A2 come back, the closed one included.
        assertEquals(3, snapshots.getSnapshotByStatusAndAgentId(Collections.<String>emptyList(), Arrays.asList("A1", "A2")).size());
    }

    @Test
    public void updatesASnapshot() {
        final DbSnapshotDto snapshot = snapshot("Janssens", "OPEN", "A1", null);
        snapshot.getOvzDataDto().add(data(1, "<a/>"));
        snapshot.getOvzDocumentDto().add(document(0, "PDF", new byte[] {1}));
        final int id = snapshots.insertSnapshot(snapshot);

        // This update has the same id but different content. It is expected to overwrite the
        // stored type-1 row and add a type-3 row, and the read should return them ordered by type
        // with seqnr 1 and 2.
        final DbSnapshotDto update = snapshot("Janssens-Maes", "OPEN", "A1", null);
        update.getOvzMasterDto().setId(id);
        update.getOvzDataDto().add(data(3, "<c/>"));
        update.getOvzDataDto().add(data(1, "<a2/>"));
        update.getOvzDocumentDto().add(document(0, "PDF", new byte[] {2}));
        snapshots.updateSnapshot(update);
        DbSnapshotDto read = snapshots.getSnapshot(id);
        assertEquals("Janssens-Maes", read.getOvzMasterDto().getName());
        assertEquals(2, read.getOvzDataDto().size());
        assertEquals("<a2/>", read.getOvzDataDto().get(0).getData());
        assertEquals(1, read.getOvzDataDto().get(0).getSeqnr());
        assertEquals("<c/>", read.getOvzDataDto().get(1).getData());
        assertEquals(2, read.getOvzDataDto().get(1).getSeqnr());
        assertEquals(1, read.getOvzDocumentDto().size());
        assertArrayEquals(new byte[] {2}, read.getOvzDocumentDto().get(0).getDocument());

        // updateSnapshotWithoutData is expected to change the master and the documents but leave
        // data rows alone, so the ignored row never reaches the table.
        final DbSnapshotDto withoutData = snapshot("Janssens-Maes", "SIGNED", "A1", null);
        withoutData.getOvzMasterDto().setId(id);
        withoutData.getOvzDataDto().add(data(1, "<ignored/>"));
        withoutData.getOvzDocumentDto().add(document(1, "DOC", new byte[] {3}));
        snapshots.updateSnapshotWithoutData(withoutData);
        read = snapshots.getSnapshot(id);
        assertEquals("SIGNED", read.getOvzMasterDto().getStatus());
        assertEquals("<a2/>", read.getOvzDataDto().get(0).getData());
        assertEquals("DOC", read.getOvzDocumentDto().get(0).getTypeOfDocument());
        assertArrayEquals(new byte[] {3}, read.getOvzDocumentDto().get(0).getDocument());

        // Slot 0 now holds a type-5 row. Each add call is expected to return the number of rows
        // the snapshot then holds: 3 data rows and 2 documents.
        withoutData.getOvzDataDto().set(0, data(5, "<e/>"));
        assertEquals(3, snapshots.updateSnapshotAddData(withoutData));
        assertEquals(2, snapshots.updateSnapshotAddDocuments(withoutData));
        read = snapshots.getSnapshot(id);
        assertEquals("<e/>", read.getOvzDataDto().get(2).getData());
        assertEquals(2, read.getOvzDocumentDto().size());
    }

    /**
     * Two stored rows share type 2 and the update brings one row of that type. One stored row is
     * expected to be overwritten and the other to stay. Which one is not fixed, so the assertion
     * accepts either.
     */
    @Test
    public void updatesOneOfTwoStoredRowsOfTheSameType() {
        final DbSnapshotDto snapshot = snapshot("Janssens", "OPEN", "A1", null);
        snapshot.getOvzDataDto().add(data(2, "<a/>"));
        snapshot.getOvzDataDto().add(data(2, "<b/>"));
        final int id = snapshots.insertSnapshot(snapshot);

        final DbSnapshotDto update = snapshot("Janssens", "OPEN", "A1", null);
        update.getOvzMasterDto().setId(id);
        update.getOvzDataDto().add(data(2, "<c/>"));
        snapshots.updateSnapshot(update);
        final List<OvzDataDto> read = snapshots.getSnapshot(id).getOvzDataDto();
        final List<String> contents = Arrays.asList(read.get(0).getData(), read.get(1).getData());
        assertTrue(contents.contains("<c/>") && (contents.contains("<a/>") || contents.contains("<b/>")));
    }

    @Test
    public void updatesStatusPolicyAndPrint() {
        final int id = insert("Janssens", "OPEN", "A1", null);
        snapshots.updateSnapshotStatus(id, "CLOSED");
        assertEquals("CLOSED", snapshots.getSnapshot(id).getOvzMasterDto().getStatus());

        snapshots.updateSnapshotStatus(id, "SIGNED", "P-9");
        // Print is passed as the string Y and is expected to read back as a true flag.
        snapshots.updateSnapshotPrint(id, "Y");
        final OvzMasterDto master = snapshots.getSnapshot(id).getOvzMasterDto();
        assertEquals("SIGNED", master.getStatus());
        assertEquals("P-9", master.getPolicyNumber());
        assertTrue(master.isPrint());
    }

    /**
     * Builds a clean-up entry with a cutoff date and at most one column and value pair; a null
     * column leaves the selection empty.
     */
    private static OvzCleanDto clean(final Date before, final String column, final String value) {
        final OvzCleanDto clean = new OvzCleanDto();
        clean.setBefore(before);
        final List<Map.Entry<String, String>> selection = new ArrayList<Map.Entry<String, String>>();
        if (column != null) {
            selection.add(new SimpleEntry<String, String>(column, value));
        }
        clean.setSelection(selection);
        return clean;
    }

    @Test
    public void deletesSnapshots() {
        final int first = insert("Janssens", "OPEN", "A1", null);
        // This key is stored with surrounding spaces, yet deleting by K2 below is expected to
        // match it.
        insert("Peeters", "OPEN", "A1", " K2 ");
        insert("Jansen", "OLD", "A1", null);
        insert("Maes", "OPEN", "A1", null);

        // Deleting by id is expected to remove the master and its single data row, which leaves 3
        // of each.
        snapshots.deleteSnapshot(first);
        assertEquals(3, count("ovz_master"));
        assertEquals(3, count("ovz_data"));
        assertEquals(1, snapshots.deleteSnapshotBySystemKey("K2"));
        // A selection on status OLD with a cutoff of now removes only Jansen.
        assertEquals(1, snapshots.deleteOvzCleanDtos(Arrays.asList(clean(new Date(), "status", "OLD"))));
        // An old cutoff precedes every row and deletes nothing. A cutoff a minute ahead removes
        // Maes, the only snapshot left, and the final count shows its data rows go with it.
        assertEquals(0, snapshots.deleteBefore(Timestamp.valueOf("2000-01-01 00:00:00")));
        assertEquals(1, snapshots.deleteBefore(new Timestamp(System.currentTimeMillis() + 60000)));
        assertEquals(0, count("ovz_data"));
    }

    @Test
    public void cleanUpMatchesNullAndSkipsEntriesWithoutDateOrSelection() {
        insert("Janssens", "OPEN", "A1", null);
        final int kept = insert("Peeters", "OPEN", "A1", null);
        // Raw SQL sets the policy number to NULL on every snapshot except kept, so only Janssens
        // has a null there.
        sql.update("UPDATE ovz_master SET policynumber = NULL WHERE id <> ?", kept);

        // One entry lacks a date and the other has no selection. Both are expected to be skipped,
        // so nothing is deleted.
        assertEquals(0, snapshots.deleteOvzCleanDtos(Arrays.asList(clean(null, "status", "OPEN"), clean(new Date(), null, null))));
        assertEquals(2, count("ovz_master"));
        // The string null as a value is expected to match a SQL NULL. That removes Janssens and
        // leaves kept as the only summary.
        assertEquals(1, snapshots.deleteOvzCleanDtos(Arrays.asList(clean(new Date(), "policynumber", "null"))));
        assertEquals(kept, snapshots.getSummaries(null, null, null, null, null, null, null, null, null, (String[]) null)
                .get(0).getOvzMasterDto().getId());
    }

    @Test
    public void findsBySystemKeyStoredWithPadding() throws Exception {
        // Leading padding in the stored key is expected to be ignored on lookup, as are the spaces
        // around the searched key.
        final int padded = insert("Janssens", "OPEN", "A1", "               K7");
        insert("Peeters", "OPEN", "A1", "K8");
        insert("Maes", "OPEN", "A1", "K8   ");

        assertEquals(padded, snapshots.getSnapshotBySystemKey(" K7 ").getOvzMasterDto().getId());
        assertNull(snapshots.getSnapshotBySystemKey("K9"));
        // K8 is stored twice, once with trailing spaces. The lookup is therefore expected to
        // throw, with the key in its message, rather than pick one.
        try {
            snapshots.getSnapshotBySystemKey("K8");
            fail("two snapshots found for one key");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("K8"));
        }
    }

    @Test
    public void recognisesAnOldVehicleSnapshot() {
        final DbSnapshotDto old = snapshot("Janssens", "OPEN", "A1", null);
        // A data row naming the vehicle contract data class is what marks the first snapshot as
        // old. The second snapshot, holding only <Peeters/>, is not old.
        old.getOvzDataDto().add(data(1, "<com.fenridex.easy.service.contractservice.VehicleContractData/>"));
        final int oldId = snapshots.insertSnapshot(old);
        final int newId = insert("Peeters", "OPEN", "A1", null);

        assertTrue(snapshots.isOldVehicleSnapshot(oldId));
        assertFalse(snapshots.isOldVehicleSnapshot(newId));
        // The search is expected to return 1 when the snapshot's XML data contains the text.
        assertEquals(1, snapshots.searchInXmlDataField(newId, "Peeters"));
    }
}
