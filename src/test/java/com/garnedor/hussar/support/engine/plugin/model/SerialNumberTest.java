/*
 * Checks serial number filling for a single-table model whose serial_no field may carry a rule of
 * type 2. saveModel() saves the model with or without a rule, and rows are inserted directly with
 * SQL. batchUpdateSerialNum is expected to fill only empty serials, keep a separate count for each
 * value of the rule's params, and return how many rows it wrote. The second test covers a rule
 * without params, a model without a rule, and getSerialNum on a single row map.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelSerialNumService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Serial numbers: EnginePluginModelApp.batchUpdateSerialNum over a saved model, and
 * ModelSerialNumService.getSerialNum for one row.
 */
class SerialNumberTest extends EngineTestSupport {

    @Autowired
    private ModelSerialNumService serialNumService;

    /**
     * Saves a single-table model id / dept_code (alias deptCode) / serial_no (alias serialNo), the serial
     * rule given or none.
     */
    private String saveModel(String tfModelId, String serialRule) throws Exception {
        String table = "serial_" + tfModelId;
        // The aliases let the rule's ${deptCode} variable and its params entry refer to the
        // dept_code column.
        ModelFieldDto dept = field("dept_code", "varchar", "16", null);
        dept.setFieldAlias("deptCode");
        ModelFieldDto serial = field("serial_no", "varchar", "64", null);
        serial.setFieldAlias("serialNo");
        save(model(tfModelId, table, "single", field("id", "bigint", null, "primary"), dept,
                serialRule == null ? serial : rule(serial, "2", serialRule)));
        return table;
    }

    private List<String> serials(String table) {
        return jdbcTemplate.queryForList("SELECT serial_no FROM " + table + " ORDER BY id", String.class);
    }

    @Test
    void fillsEmptySerialsInRowOrderFromEachRowsVariables() throws Exception {
        String id = uid();
        String table = saveModel(id, "{\"code\": \"S" + id + "-${deptCode}-\", \"params\": [\"deptCode\"]}");
        // 55 rows: row 2 already numbered, row 54 of dept B, the rest of dept A (more than one pass of 50).
        List<Object[]> rows = new ArrayList<>();
        // Row 2 is already numbered and row 54 belongs to dept B.
        for (long i = 1; i <= 55; i++) {
            rows.add(new Object[]{i, i == 54 ? "B" : "A", i == 2 ? "KEPT" : null});
        }
        jdbcTemplate.batchUpdate("INSERT INTO " + table + " (id, dept_code, serial_no) VALUES (?, ?, ?)", rows);

        // 54 rows written: all 55 except the pre-numbered row 2.
        assertEquals(54, modelApp.batchUpdateSerialNum(id));

        List<String> expected = new ArrayList<>();
        int a = 0;
        for (int i = 1; i <= 55; i++) {
            // Dept A counts rows 1, 3 to 53 and 55, so row 55 becomes S<id>-A-0053; dept B's only
            // row starts its own count at 0001, and KEPT stays as it was.
            expected.add(i == 2 ? "KEPT" : i == 54 ? "S" + id + "-B-0001" : String.format("S%s-A-%04d", id, ++a));
        }
        assertEquals(expected, serials(table));
    }

    @Test
    void ruleWithoutParamsNoRuleAndSingleSerial() throws Exception {
        String id = uid();
        String table = saveModel(id, "{\"code\": \"N" + id + "-\"}");
        // The two rows have different depts yet share one counter, since the rule lists no params.
        jdbcTemplate.update("INSERT INTO " + table + " (id, dept_code) VALUES (1, 'A'), (2, 'B')");
        assertEquals(2, modelApp.batchUpdateSerialNum(id));
        assertEquals(Arrays.asList("N" + id + "-0001", "N" + id + "-0002"), serials(table));

        String plainId = uid();
        String plain = saveModel(plainId, null);
        jdbcTemplate.update("INSERT INTO " + plain + " (id, dept_code) VALUES (1, 'A')");
        // Without a rule nothing is written and the count is zero.
        assertEquals(0, modelApp.batchUpdateSerialNum(plainId));
        assertEquals(Collections.singletonList(null), serials(plain));

        // The rule is built in memory and never saved; its G prefix is new, and the expected
        // serial starts at 0001.
        ModelColumnsRules rule = new ModelColumnsRules();
        rule.setRuleContent("{\"code\": \"G" + id + "-${deptCode}-\", \"params\": [\"deptCode\"]}");
        Map<String, Object> row = Collections.singletonMap("deptCode", "C");
        assertEquals("G" + id + "-C-0001", serialNumService.getSerialNum(row, rule));
        // A null rule gives a null serial.
        assertNull(serialNumService.getSerialNum(row, null));
    }
}
