package ZenteVan;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The BigQuery SQL that the writers make of parsed statements: a SELECT (with a join, GROUP BY,
 * ORDER BY, LIMIT, UNION) by StandardSqlBuilder, the DML (INSERT, UPDATE, DELETE) and DDL
 * (CREATE/DROP/ALTER TABLE) by BigQueryWriter, with names as `project`.`dataset`.`table`.
 */
public class BigQuerySqlWriterTest {

    private static StandardSqlBuilder queryWriter() {
        StandardSqlBuilder w = new StandardSqlBuilder(QueryBuilder.forParser(new BigQueryTypeParser()));
        w.setDefaultCatalog("proj");
        w.setDefaultSchema("ds");
        w.setTableInfos(new Hashtable<String, ColumnList2>());
        return w;
    }

    private static String select(String sql) throws Exception {
        StandardSqlBuilder w = queryWriter();
        w.write(SqlQuery.parse(sql).getCommand());
        return w.getSql();
    }

    private static String dml(String sql) throws Exception {
        BigQueryWriter w = new BigQueryWriter(QueryBuilder.forDialect("MySQL"));
        w.setDefaultCatalog("proj");
        w.setDefaultSchema("ds");
        w.setTableInfos(new Hashtable<String, ColumnList2>());
        w.write(SqlQuery.parse(sql).getCommand());
        w.throwPendingException();
        return w.getSql();
    }

    @Test
    public void selectIsWrittenWithBackticksAndTheProject() throws Exception {
        assertEquals("SELECT `a`, `b` FROM `proj`.`ds`.`t` WHERE `a` = 1 ORDER BY `b` DESC LIMIT 10",
                select("SELECT a, b FROM ds.t WHERE a = 1 ORDER BY b DESC LIMIT 10"));
        assertEquals("SELECT * FROM `p2`.`ds`.`t`", select("SELECT * FROM p2.ds.t"));
    }

    @Test
    public void stringsAreEscapedTheBigQueryWay() throws Exception {
        assertEquals("SELECT `a` FROM `proj`.`ds`.`t` WHERE `b` = 'it\\'s'",
                select("SELECT a FROM ds.t WHERE b = 'it''s'"));
    }

    @Test
    public void joinGroupByAndAggregate() throws Exception {
        assertEquals("SELECT `t`.`a`, COUNT(*) AS `n` FROM `proj`.`ds`.`t` AS `t` INNER JOIN `proj`.`ds`.`u` AS `u`"
                + " ON `t`.`id` = `u`.`id` GROUP BY `t`.`a`",
                select("SELECT t.a, COUNT(*) AS n FROM ds.t AS t JOIN ds.u AS u ON t.id = u.id GROUP BY t.a"));
    }

    @Test
    public void unionAllKeepsBothSides() throws Exception {
        assertEquals("SELECT `a` FROM `proj`.`ds`.`t` UNION ALL SELECT `a` FROM `proj`.`ds`.`u`",
                select("SELECT a FROM ds.t UNION ALL SELECT a FROM ds.u"));
        assertEquals("SELECT `a` FROM `proj`.`ds`.`t` UNION DISTINCT SELECT `a` FROM `proj`.`ds`.`u`",
                select("SELECT a FROM ds.t UNION SELECT a FROM ds.u"));
    }

    @Test
    public void insertWithValues() throws Exception {
        assertEquals("INSERT INTO `proj`.`ds`.`t` (`a`, `b`) VALUES (1, 'x'), (2, NULL)",
                dml("INSERT INTO ds.t (a, b) VALUES (1, 'x'), (2, NULL)"));
    }

    @Test
    public void updateAndDeleteGetAWhere() throws Exception {
        assertEquals("UPDATE `proj`.`ds`.`t` SET `a` = 5, `b` = 'y' WHERE `id` = 3",
                dml("UPDATE ds.t SET a = 5, b = 'y' WHERE id = 3"));
        assertEquals("DELETE FROM `proj`.`ds`.`t` WHERE `id` = 3", dml("DELETE FROM ds.t WHERE id = 3"));
        // BigQuery takes UPDATE and DELETE only with a WHERE
        assertEquals("DELETE FROM `proj`.`ds`.`t` WHERE true", dml("DELETE FROM ds.t"));
    }

    @Test
    public void ddl() throws Exception {
        assertEquals("CREATE TABLE `proj`.`ds`.`t` ( `id` INT64, `name` STRING)",
                dml("CREATE TABLE ds.t (id INT64, name STRING)"));
        assertEquals("DROP TABLE IF EXISTS `proj`.`ds`.`t`", dml("DROP TABLE IF EXISTS ds.t"));
        assertEquals("ALTER TABLE `proj`.`ds`.`t` RENAME COLUMN `a` TO `b`", dml("ALTER TABLE ds.t RENAME COLUMN a TO b"));
        assertEquals("ALTER TABLE `proj`.`ds`.`t` RENAME TO `u`", dml("ALTER TABLE ds.t RENAME TO u"));
    }

    /** A catalog of one dataset with tables t(id, a) and u(id, c). */
    static class Catalog implements CatalogProvider {
        public ColumnMetadata2[] getColumns(String catalog, String schema, String table) {
            if ("u".equalsIgnoreCase(table))
                return new ColumnMetadata2[] { new ColumnMetadata2("id", java.sql.Types.BIGINT, 19),
                        new ColumnMetadata2("c", java.sql.Types.VARCHAR, 100) };
            return new ColumnMetadata2[] { new ColumnMetadata2("id", java.sql.Types.BIGINT, 19),
                    new ColumnMetadata2("a", java.sql.Types.VARCHAR, 100) };
        }

        public TableEntry[] getTables(String catalog, String schema, String table) {
            return new TableEntry[0];
        }

        public TableEntry[] getViews(String catalog, String schema, String table) {
            return new TableEntry[0];
        }
    }

    @Test
    public void queryTranslatorWritesStandardSql() throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2();
        settings.put("UseLegacySQL", "false");
        QueryTranslator translator = new QueryTranslator();
        translator.setProjectId("proj");
        translator.setDatasetId("ds");
        translator.setTables(new Hashtable<String, ColumnList2>());
        translator.setSchemaProvider(new Catalog());
        String sql = translator.translateQuery(settings,
                SqlQuery.parse("SELECT t.a, u.c FROM ds.t AS t LEFT JOIN ds.u AS u ON t.id = u.id WHERE t.id > 2 ORDER BY t.a"),
                new Hashtable<String, String>(), 0, false, false);
        assertEquals("SELECT `t`.`a` AS `a`, `u`.`c` AS `c` FROM `proj`.`ds`.`t` AS `t` LEFT OUTER JOIN `proj`.`ds`.`u` AS `u`"
                + " ON `t`.`id` = `u`.`id` WHERE `t`.`id` > 2 ORDER BY `t`.`a` ASC", sql);
    }

    @Test
    public void queryTranslatorWritesDml() throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2();
        QueryTranslator translator = new QueryTranslator();
        translator.setProjectId("proj");
        translator.setDatasetId("ds");
        translator.setTables(new Hashtable<String, ColumnList2>());
        assertEquals("UPDATE `proj`.`ds`.`t` SET `a` = 'z' WHERE `id` = 1",
                translator.translateDml(settings, null, SqlQuery.parse("UPDATE ds.t SET a = 'z' WHERE id = 1")));
    }
}
