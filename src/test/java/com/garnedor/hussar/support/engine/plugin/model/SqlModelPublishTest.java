/*
 * Checks SQL models saved through the common save path. A three-level join tree over tables saved
 * first as single models must produce an exact SELECT statement, relationship parent paths, a
 * table alias map and a mapping tree. Two children over one table must each keep their own join
 * and columns. The MySQL statement builder is called directly on a one-table model. Custom SQL is
 * wrapped when it is a SELECT and refused otherwise. The two services read back what save stored.
 * aliased and joined shape the field and join inputs.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.alibaba.fastjson.JSON;
import com.garnedor.hussar.support.engine.api.dto.JoinInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelMapDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.JoinTypeEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.model.SQLModel;
import com.garnedor.hussar.support.engine.plugin.model.dto.SQLModelExtendInfo;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;
import com.garnedor.hussar.support.engine.plugin.model.service.SQLModelService;
import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.factory.SQLModelFactory;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * SQL models saved through ModelSaveService: a joined model tree over existing tables, and custom SQL.
 */
class SqlModelPublishTest extends EngineTestSupport {

    /**
     * Reads back the stored SQL model, its statement and its JSON parameters.
     */
    @Autowired
    private SQLModelService sqlModelService;
    /**
     * Reads each node's relationship: relatedId, parentPath and tableId.
     */
    @Autowired
    private ModelRelationshipService modelRelationshipService;

    @Test
    void publishesJoinedModelTreeOverExistingTables() throws Exception {
        String id = uid();
        // Three tables chained by keys: b.a_id points at a.id and c.b_id points at b.id.
        String a = "sqa_" + id, b = "sqb_" + id, c = "sqc_" + id;
        save(model(uid(), a, "single", field("id", "bigint", null, "primary"), field("name", "varchar", "32", null)));
        save(model(uid(), b, "single", field("id", "bigint", null, "primary"), field("a_id", "bigint", null, null),
                field("amount", "varchar", "16", null)));
        save(model(uid(), c, "single", field("id", "bigint", null, "primary"), field("b_id", "bigint", null, null)));

        // The SQL models get their own "s"-prefixed ids, apart from the single models that created
        // the tables.
        String root = "s" + id, child = "s" + uid(), grandchild = "s" + uid();
        ModelInfoDto sql = model(root, a, "sql", aliased("id", "aId"), aliased("name", "aName"));
        ModelInfoDto bModel = joined(model(child, b, "sql", aliased("id", "bId"), aliased("a_id", "bAId"),
                aliased("amount", "bAmount")), "id", "a_id");
        ModelInfoDto cModel = joined(model(grandchild, c, "sql", aliased("id", "cId")), "id", "b_id");
        bModel.setChildren(Arrays.asList(cModel));
        sql.setChildren(Arrays.asList(bModel));
        // A second metadata row of table a, without its name column, is passed over.
        Long aTable = tableId(a);
        // aTable is read before the stale row exists, so the check on tableId below proves the
        // save kept the original row.
        long stale = Long.parseLong(uid());
        jdbcTemplate.update("INSERT INTO metadata_table (table_id, table_name) VALUES (?, ?)", stale, a);
        jdbcTemplate.update("INSERT INTO metadata_column (column_id, table_id, table_name, column_name) VALUES (?, ?, ?, 'id')",
                Long.parseLong(uid()), stale, a);
        save(sql);

        // Every alias is built from the root table name with _o1, _o2, _o3 in depth-first order,
        // even for tables b and c. Each subquery carries an ${SC_<tfModelId>} placeholder, and the
        // text ends with a newline.
        String statement = "SELECT \n"
                + a + "_o1.`id` \"aId\",\n" + a + "_o1.`name` \"aName\",\n"
                + a + "_o2.`id` \"bId\",\n" + a + "_o2.`a_id` \"bAId\",\n" + a + "_o2.`amount` \"bAmount\",\n" + a + "_o3.`id` \"cId\"\n"
                + "FROM \n(SELECT * FROM " + a + " ${SC_" + root + "}) " + a + "_o1\n"
                + "LEFT JOIN (SELECT * FROM " + b + " ${SC_" + child + "}) " + a + "_o2 ON " + a + "_o1.`id` = " + a + "_o2.`a_id`\n"
                + "LEFT JOIN (SELECT * FROM " + c + " ${SC_" + grandchild + "}) " + a + "_o3 ON " + a + "_o2.`id` = " + a + "_o3.`b_id`\n";
        SQLModel stored = sqlModelService.getModelByTfId(root);
        assertEquals(statement, stored.getSQLStatement());

        ModelRelationship rootRel = modelRelationshipService.getModelRelationship(root);
        ModelRelationship childRel = modelRelationshipService.getModelRelationship(child);
        // The stored SQL model is keyed by the root relationship's relatedId.
        assertEquals(rootRel.getRelatedId(), stored.getModelId());
        // A parent path is "0" followed by every ancestor's relatedId, root first.
        assertEquals("0," + rootRel.getRelatedId(), childRel.getParentPath());
        assertEquals("0," + rootRel.getRelatedId() + "," + childRel.getRelatedId(),
                modelRelationshipService.getModelRelationship(grandchild).getParentPath());
        assertEquals(aTable, rootRel.getTableId());
        // jsonParam holds an SQLModelExtendInfo whose alias map goes from tfModelId to the alias
        // used in the statement.
        assertEquals(a + "_o3", JSON.parseObject(stored.getJsonParam(), SQLModelExtendInfo.class).getTableAliasMap().get(grandchild));

        ModelTableMappingDTO mapping = modelApp.getModelTableMapping(root);
        ModelTableMappingDTO bMapping = mapping.getSlaveTables().get(0);
        assertEquals(c, bMapping.getSlaveTables().get(0).getTableName());
        // In the on of a mapping, the left column is the parent's ("id") and the right column is
        // the child's ("a_id").
        assertEquals("id=a_id", bMapping.getColumnOns().get(0).getLeftColumn().getColumnName() + "="
                + bMapping.getColumnOns().get(0).getRightColumn().getColumnName());

        // Published again, the SQL model names the new root.
        save(sql);
        // Compared with the id modelApp resolves now, so an id left over from the first save
        // fails.
        assertEquals(modelApp.getModelId(root), sqlModelService.getModelByTfId(root).getModelId());
    }

    @Test
    void mapsTwoChildrenOnOneTableEachToItsOwnModel() throws Exception {
        String id = uid();
        String a = "sqd_" + id, b = "sqe_" + id;
        save(model(uid(), a, "single", field("id", "bigint", null, "primary"), field("gift_id", "bigint", null, null)));
        save(model(uid(), b, "single", field("id", "bigint", null, "primary"), field("a_id", "bigint", null, null)));
        String root = "s" + id, items = "s" + uid(), gift = "s" + uid();
        ModelInfoDto sql = model(root, a, "sql", aliased("id", "aId"), aliased("gift_id", "aGiftId"));
        sql.setChildren(Arrays.asList(joined(model(items, b, "sql", aliased("id", "itemId"), aliased("a_id", "itemAId")), "id", "a_id"),
                joined(model(gift, b, "sql", aliased("id", "giftId"), aliased("a_id", "giftAId")), "gift_id", "id")));
        save(sql);

        assertEquals(Arrays.asList(items + ":id=a_id:itemId", gift + ":gift_id=id:giftId"),
                modelApp.getModelTableMapping(root).getSlaveTables().stream().map(s -> s.getTfModelId() + ":"
                        + s.getColumnOns().get(0).getLeftColumn().getColumnName() + "=" + s.getColumnOns().get(0).getRightColumn().getColumnName()
                        + ":" + s.getColumns().get(0).getColumnAlias()).collect(Collectors.toList()));
    }

    @Test
    void buildsStatementOfOneTableModel() {
        // The alias map is filled by hand, so the builder takes sqf_o1 from it. With no children,
        // no JOIN lines follow the FROM.
        ModelMapDto map = new ModelMapDto();
        map.getTableAliasMap().put("s1", "sqf_o1");
        assertEquals("SELECT \nsqf_o1.`id` \"fId\"\nFROM \n(SELECT * FROM sqf ${SC_s1}) sqf_o1\n",
                SQLModelFactory.getSQLBuilder("mysql").buildSQLModelStatement(model("s1", "sqf", "sql", aliased("id", "fId")), map));
    }

    @Test
    void storesCustomSelectAndRefusesOtherStatements() throws Exception {
        String select = "s" + uid();
        ModelInfoDto custom = model(select, null, "sql", field("id", "bigint", null, null));
        // The stored text is trimmed, its trailing semicolon dropped, and it is wrapped as a
        // derived table named t.
        custom.setCustomSql("  SELECT id FROM some_table WHERE id = #{param.id};  ");
        save(custom);
        SQLModel stored = sqlModelService.getModelByTfId(select);
        assertEquals("SELECT * FROM (SELECT id FROM some_table WHERE id = #{param.id}) t", stored.getSQLStatement());
        // No pool is set on the model, and "master" is what gets stored.
        assertEquals("master", JSON.parseObject(stored.getJsonParam(), SQLModelExtendInfo.class).getPollName());

        String delete = "s" + uid();
        ModelInfoDto refused = model(delete, null, "sql", field("id", "bigint", null, null));
        refused.setCustomSql("DELETE FROM some_table WHERE id = 1");
        HussarException e = assertThrows(HussarException.class, () -> save(refused));
        assertEquals("SQL异常或非查询SQL！", e.getMessage());
        // The refused statement must leave no SQL model behind.
        assertNull(sqlModelService.getModelByTfId(delete));
    }

    /**
     * Every field made here is bigint with no length; the statements checked above use only column
     * names and aliases.
     */
    private static ModelFieldDto aliased(String name, String alias) {
        ModelFieldDto field = field(name, "bigint", null, null);
        field.setFieldAlias(alias);
        return field;
    }

    /**
     * The left column belongs to the parent and the right one to the child, as the ON clauses of
     * the expected statement show.
     */
    private static ModelInfoDto joined(ModelInfoDto child, String leftColumn, String rightColumn) {
        JoinInfoDto join = new JoinInfoDto();
        join.setJoinType(JoinTypeEnum.LEFT_JOIN);
        join.setLeftColumnName(leftColumn);
        join.setRightColumnName(rightColumn);
        child.setJoinInfo(join);
        child.setRelation(ModelRelation.ONE_N);
        return child;
    }
}
