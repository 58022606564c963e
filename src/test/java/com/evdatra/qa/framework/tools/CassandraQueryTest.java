/*
 * Checks CassandraQuery's readers and deleteData, the deleteData suite and QaDataProvider against
 * a live keyspace. writeRows runs once first: it opens its own session, creates qa_types if
 * absent, writes two fixed rows r1 and r2, and prepares an insert into latest_node_data for the
 * tests that seed node rows. Expected results come from row(), which describes the same two rows,
 * so written and expected values share one source. The CassandraQuery reads take no connection
 * argument, so each test calls setParameter or setParameterForQryBuilder right before reading.
 */
package com.evdatra.qa.framework.tools;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Runs against the Cassandra of config/dbConnection.properties, which scripts/hosts.sh starts.
 */
public class CassandraQueryTest {

    private static final String CONFIG = "config/dbConnection.properties";
    private static final String ALL_ROWS = "SELECT * FROM qa_types";
    private static final UUID QA_TAG = UUID.fromString("f9131ff2-4fc9-4fa0-976f-ea31e081745b");
    private static final UUID U1 = UUID.fromString("3b1c5f0e-0d6a-4c5e-9a51-000000000001");
    private static final UUID U2 = UUID.fromString("3b1c5f0e-0d6a-4c5e-9a51-000000000002");
    /**
     * A fixed instant, so the ts column read back equals the expected Date exactly.
     */
    private static final Date SEEN = new Date(1500000000000L);

    private Cluster cluster;
    private Session session;
    private PreparedStatement insertNode;

    /** Every column of a qa_types row, as written. */
    private static Map<String, Object> row(String id, String... leftOut) {
        // Only "r1" picks the first set of values; any other id, r2 included, gets the second set.
        // r1's note is empty text, which getCassandraRowsKeysRowsAndNullsEmptyText expects to read
        // back as null.
        boolean first = id.equals("r1");
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", id);
        row.put("name", "node");
        row.put("note", first ? "" : "spare");
        row.put("u", first ? U1 : U2);
        row.put("n", first ? 1 : 2);
        row.put("ts", SEEN);
        // The two rows differ in big, so the big = ? filter matches exactly one row (1500000000001
        // selects r1).
        row.put("big", first ? 1500000000001L : 1500000000002L);
        row.put("d", first ? 0.5 : 1.5);
        row.put("tags", first ? Arrays.asList("a", "b") : Arrays.asList("c"));
        Map<String, String> attrs = new HashMap<String, String>();
        // r1 gets k1 and k3, r2 gets only k2, giving three distinct map keys across both rows for
        // getCassandraRowsReadsMapColumns.
        attrs.put(first ? "k1" : "k2", first ? "v1" : "v2");
        if (first) {
            attrs.put("k3", "v3");
        }
        row.put("attrs", attrs);
        // Drops columns the reader is expected not to return; every read test leaves out d, and
        // some also id or u.
        for (String column : leftOut) {
            row.remove(column);
        }
        return row;
    }

    /**
     * Shape of a keyed read: outer key is the id, and each inner map lacks the id column and d.
     */
    private static Map<String, Map<String, Object>> rows(String... ids) {
        Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();
        for (String id : ids) {
            rows.put(id, row(id, "id", "d"));
        }
        return rows;
    }

    @BeforeClass
    public void writeRows() throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(CONFIG));
        cluster = Cluster.builder().addContactPoint(prop.getProperty("cHost"))
                .withCredentials(prop.getProperty("cUser"), prop.getProperty("cPassw")).build();
        // Connecting to cKeyspace lets the statements below use the bare table names.
        session = cluster.connect(prop.getProperty("cKeyspace"));
        // IF NOT EXISTS lets the class run again on the same keyspace, and the inserts overwrite
        // r1 and r2 by primary key instead of adding rows.
        session.execute("CREATE TABLE IF NOT EXISTS qa_types (id text PRIMARY KEY, name text, note text, u uuid, "
                + "n int, ts timestamp, big bigint, d double, tags list<text>, attrs map<text, text>)");
        PreparedStatement insert = session.prepare(
                "INSERT INTO qa_types (id, name, note, u, n, ts, big, d, tags, attrs) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        for (String id : Arrays.asList("r1", "r2")) {
            Map<String, Object> row = row(id);
            // Values are bound in the column order of the INSERT above.
            session.execute(insert.bind(id, row.get("name"), row.get("note"), row.get("u"), row.get("n"),
                    row.get("ts"), row.get("big"), row.get("d"), row.get("tags"), row.get("attrs")));
        }
        // Prepared once and reused by the tests that seed latest_node_data.
        insertNode = session.prepare("INSERT INTO latest_node_data (tag_id, node_id, status, node_name) VALUES (?, ?, ?, ?)");
    }

    @AfterClass(alwaysRun = true)
    public void close() {
        // alwaysRun closes the cluster even when setup or a test has failed.
        cluster.close();
    }

    @Test
    public void getCassandraDataKeepsTheLastRow() throws Exception {
        // A full-table read yields one row; which row a scan returns last is not pinned, so either
        // r1 or r2 is accepted.
        CassandraQuery.setParameter(CONFIG, ALL_ROWS);
        Map<String, Object> data = CassandraQuery.getCassandraData();
        assertTrue(Arrays.asList(row("r1", "d"), row("r2", "d")).contains(data), data.toString());
    }

    @Test
    public void getCassandraDataRunsTheFilesFirstStatementBound() throws Exception {
        Path cql = Files.createTempFile("qa_types", ".cql");
        // Two statements in the file; the expectation of r2's full row (not just an id column)
        // means only the first one runs, with "r2" bound to its placeholder.
        Files.write(cql, Arrays.asList("SELECT * FROM qa_types WHERE id = ?", "SELECT id FROM qa_types"));
        // Configures the connection; the query that runs comes from the file, not ALL_ROWS.
        CassandraQuery.setParameter(CONFIG, ALL_ROWS);
        assertEquals(CassandraQuery.getCassandraData(cql.toString(), "r2"), row("r2", "d"));
    }

    @Test
    public void getCassandraRowsKeysRowsAndNullsEmptyText() throws Exception {
        CassandraQuery.setParameter(CONFIG, ALL_ROWS);
        Map<String, Map<String, Object>> expected = new HashMap<String, Map<String, Object>>();
        expected.put("r1", row("r1", "id", "u"));
        // r1's empty note is expected back as null; r2's "spare" is kept.
        expected.get("r1").put("note", null);
        expected.put("r2", row("r2", "id", "u"));
        assertEquals(CassandraQuery.getCassandraRows("id"), expected);
    }

    @Test
    public void getCassandraRowsReadsMapColumns() throws Exception {
        CassandraQuery.setParameter(CONFIG, "SELECT attrs FROM qa_types");
        Map<String, Map<String, String>> expected = new HashMap<String, Map<String, String>>();
        // With "map", every map entry becomes its own outer key pointing to column name and value,
        // and entries of both rows merge: k1 and k3 from r1, k2 from r2.
        expected.put("k1", Collections.singletonMap("attrs", "v1"));
        expected.put("k2", Collections.singletonMap("attrs", "v2"));
        expected.put("k3", Collections.singletonMap("attrs", "v3"));
        assertEquals(CassandraQuery.getCassandraRows("attrs", "map"), expected);
    }

    @Test
    public void getCassandraRowsParamerizeBindsEachFilterType() throws Exception {
        CassandraQuery.setParameter(CONFIG, "SELECT * FROM qa_types WHERE name = ? ALLOW FILTERING");
        // The text filter "node" matches both rows; here u is expected in each inner map.
        assertEquals(CassandraQuery.getCassandraRowsParamerize("id", "node"), rows("r1", "r2"));

        CassandraQuery.setParameter(CONFIG, "SELECT * FROM qa_types WHERE n = ? ALLOW FILTERING");
        Map<String, Map<String, Object>> second = rows("r2");
        second.get("r2").remove("u");
        // The int 2 matches only r2, and for this read u is not expected.
        assertEquals(CassandraQuery.getCassandraRowsParamerize("id", 2), second);

        CassandraQuery.setParameter(CONFIG, "SELECT * FROM qa_types WHERE big = ? ALLOW FILTERING");
        Map<String, Map<String, Object>> first = rows("r1");
        first.get("r1").remove("u");
        // The long 1500000000001 matches only r1, again without u.
        assertEquals(CassandraQuery.getCassandraRowsParamerize("id", 1500000000001L), first);
    }

    @Test
    public void getDataQryBldSelectsTheInList() throws Exception {
        // Configured again before each call, as every query builder read is set up separately.
        CassandraQuery.setParameterForQryBuilder(CONFIG);
        assertEquals(CassandraQuery.getDataQryBld("qa_types", "id", Arrays.asList("r1", "r2")), rows("r1", "r2"));
        CassandraQuery.setParameterForQryBuilder(CONFIG);
        // An id list that matches nothing gives null, not an empty map.
        assertNull(CassandraQuery.getDataQryBld("qa_types", "id", Arrays.asList("none")));
        CassandraQuery.setParameterForQryBuilder(CONFIG);
        // An unknown column reaches the caller as the driver's InvalidQueryException.
        expectThrows(InvalidQueryException.class,
                () -> CassandraQuery.getDataQryBld("qa_types", "no_such_column", Arrays.asList("r1")));
    }

    @Test
    public void deleteDataFailsOnABadStatement() throws Exception {
        CassandraQuery.setParameter(CONFIG, "DELETE FROM no_such_table WHERE id = ?");
        // A failing delete is reported as false rather than thrown.
        assertFalse(CassandraQuery.deleteData());
    }

    @Test
    public void deleteDataSuiteRemovesTheRows() throws Exception {
        // Seeds a row with a random tag; the count check below covers the whole table, so the
        // suite must remove every row, not just this one.
        session.execute(insertNode.bind(UUID.randomUUID(), "node-9", "offline", "AP09"));
        TestNG testng = new TestNG();
        // Default listeners off so the nested run writes no reports; status 0 means every test of
        // that suite passed.
        testng.setUseDefaultListeners(false);
        testng.setTestSuites(Arrays.asList("config/deleteData.xml"));
        testng.run();
        assertEquals(testng.getStatus(), 0);
        assertEquals(session.execute("SELECT count(*) FROM latest_node_data").one().getLong(0), 0L);
    }

    @Test
    public void qaDataProviderPrintsTheTagsNodes() throws Exception {
        // Two nodes under QA_TAG, which QaDataProvider is expected to print as a map from node_id
        // to status and node_name.
        session.execute(insertNode.bind(QA_TAG, "node-1", "online", "AP01"));
        session.execute(insertNode.bind(QA_TAG, "node-2", "offline", "AP02"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // stdout is captured and restored in finally, so a failing run does not leave System.out
        // redirected for later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            QaDataProvider.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        Map<String, Object> node1 = new HashMap<String, Object>();
        node1.put("status", "online");
        node1.put("node_name", "AP01");
        Map<String, Object> node2 = new HashMap<String, Object>();
        node2.put("status", "offline");
        node2.put("node_name", "AP02");
        Map<String, Map<String, Object>> nodes = new HashMap<String, Map<String, Object>>();
        nodes.put("node-1", node1);
        nodes.put("node-2", node2);
        // Matches the printed text against this HashMap's toString, so the output must render the
        // same entries in the same order.
        assertTrue(printed.toString().contains(nodes.toString()), printed.toString());
    }
}
