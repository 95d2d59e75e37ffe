/*
 * Checks, for eight dialects, the SQL fragments built by the service that CustomExpressionFactory
 * returns: the add or subtract expression with its null-to-zero function, column quoting, and
 * text-to-varchar conversion. It also checks that an unknown or null dialect name yields the MySQL
 * service.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.factory.CustomExpressionFactory;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Dialect expressions from CustomExpressionFactory, for each registered dialect.
 */
class CustomExpressionTest extends EngineTestSupport {

    @Test
    void eachDialectBuildsItsOwnExpressions() {
        // dialect, null-to-zero function, column symbol, "a1" as varchar
        Object[][] dialects = {
                {DbType.MYSQL, "IFNULL", "`", "a1"},
                {DbType.ORACLE, "NVL", "\"", "a1"},
                {DbType.DM, "NVL", "\"", "CONVERT(VARCHAR, a1)"},
                {DbType.KINGBASE_ES, "NVL", "\"", "a1"},
                {DbType.OSCAR, "COALESCE", "\"", "a1"},
                {DbType.GAUSS, "COALESCE", "\"", "a1"},
                {DbType.HIGH_GO, "COALESCE", "\"", "a1"},
                {DbType.GBASE_8S, "NVL", "", "a1"},
        };
        for (Object[] d : dialects) {
            String db = ((DbType) d[0]).getDb();
            String fn = (String) d[1];
            String q = (String) d[2];
            // The factory is keyed by the dialect name string from DbType.getDb(), and the service
            // must report that same string back from dbType().
            ICustomExpressionService service = CustomExpressionFactory.getCustomExpression(db);
            assertEquals(db, service.dbType());
            // Worked case for MySQL: "acc" with id 12 and operand "5" gives IFNULL(${12}, 0) + 5,
            // and "ded" only swaps the sign; any other operation, such as "set", yields null.
            assertEquals(fn + "(${12}, 0) + 5", service.buildAddAndSubExpression("acc", 12L, "5"), db);
            assertEquals(fn + "(${12}, 0) - 5", service.buildAddAndSubExpression("ded", 12L, "5"), db);
            assertNull(service.buildAddAndSubExpression("set", 12L, "5"), db);
            // Blank and null names are dropped before quoting, so four inputs give two quoted
            // columns joined by a comma with no space; GBASE_8S has an empty symbol and gives a,b.
            assertEquals(q + "a" + q + "," + q + "b" + q,
                    service.buildColumnSqlWithSymbol(Arrays.asList("a", " ", null, "b")), db);
            assertEquals(q + "name" + q, service.buildColumnWithSymbol("name"), db);
            // Only DM wraps the value in a CONVERT call; every other dialect here returns the name
            // unchanged.
            assertEquals(d[3], service.convertTextToVarchar("a1"), db);
        }
    }

    @Test
    void unknownOrNullTypeFallsBackToMySql() {
        ICustomExpressionService mysql = CustomExpressionFactory.getCustomExpression(DbType.MYSQL.getDb());
        // assertSame requires the fallback to be the very instance the factory returns for MySQL,
        // not a new service.
        assertSame(mysql, CustomExpressionFactory.getCustomExpression("no-such-db"));
        assertSame(mysql, CustomExpressionFactory.getCustomExpression(null));
    }
}
