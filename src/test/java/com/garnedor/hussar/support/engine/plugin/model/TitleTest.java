package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Titles: EnginePluginModelApp.batchUpdateTitle over a saved model with primary and form-id columns.
 */
class TitleTest extends EngineTestSupport {

    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Saves id / form_id / cust_name (alias custName) / title (alias titleText), whose title rule has the
     * given template, on the given pool (none: the current datasource).
     */
    private String saveModel(String tfModelId, String template, String pool) throws Exception {
        String table = "title_" + tfModelId;
        ModelFieldDto name = field("cust_name", "varchar", "32", null);
        name.setFieldAlias("custName");
        ModelFieldDto title = field("title", "varchar", "64", null);
        title.setFieldAlias("titleText");
        ModelInfoDto model = model(tfModelId, table, "single", field("id", "bigint", null, "primary"),
                field("form_id", "bigint", null, "formId"), name,
                rule(title, "3", "{\"template\": \"" + template + "\"}"));
        model.setPollName(pool);
        save(model);
        return table;
    }

    @Test
    void fillsTitlesOfOwnFormRowsOnlyWithoutPoolName() throws Exception {
        String id = uid();
        String table = saveModel(id, "${custName} #${id}", null);
        jdbcTemplate.update("INSERT INTO " + table + " (id, form_id, cust_name) VALUES (1, ?, 'Ann'), (2, ?, 'Bob'), (3, 1, 'Cy')",
                Long.valueOf(id), Long.valueOf(id));

        assertEquals(2, modelApp.batchUpdateTitle(id));

        assertEquals(Arrays.asList("Ann #1", "Bob #2", null),
                jdbcTemplate.queryForList("SELECT title FROM " + table + " ORDER BY id", String.class));
    }

    /**
     * Past two chunks of 10,000 rows (with fewer, no chunk could take its successor's rows): each
     * row is written and counted once.
     */
    @Test
    void countsEachRowOnceBeyondTenThousandRows() throws Exception {
        String id = uid();
        String table = saveModel(id, "t${custName}", "master");
        String digits = "(SELECT 0 d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4"
                + " UNION ALL SELECT 5 UNION ALL SELECT 6 UNION ALL SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9) ";
        int rows = 20_050;
        // One INSERT ... SELECT numbering the rows 1..rows from a cross join of digits.
        jdbcTemplate.update("INSERT INTO " + table + " (id, form_id, cust_name) SELECT n + 1, ?, n + 1 FROM (SELECT"
                + " a.d + 10 * b.d + 100 * c.d + 1000 * e.d + 10000 * f.d n FROM " + digits + "a, " + digits + "b, "
                + digits + "c, " + digits + "e, " + digits + "f) s WHERE n < ?", Long.valueOf(id), rows);

        // Under mybatis-spring the plug-in's batch session keeps the pool's auto-commit, so each of the
        // 20,050 updates would commit (and sync) on its own; one surrounding transaction keeps this fast.
        TransactionStatus tx = transactionManager.getTransaction(TransactionDefinition.withDefaults());
        try {
            assertEquals(rows, modelApp.batchUpdateTitle(id));
        } finally {
            transactionManager.commit(tx);
        }
        assertEquals(rows, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table
                + " WHERE title = CONCAT('t', id)", Integer.class));
    }
}
