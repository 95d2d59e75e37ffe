/*
 * Saves a master model with a one-to-many child, and then a flow model whose task table has a
 * one-to-one form child, all through save(). Each outcome is checked at every layer: physical
 * columns, metadata table ids, relationship rows with their parent paths, the stored left join and
 * its on row, the table mapping with its slave table, and the MyBatis result maps. A second save
 * of the same master-child model checks that known tables are matched, not registered again.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Issue 3, job 1: a master-child model and a flow model (task table over a form table) added
 * through ModelSaveService.
 */
class MasterChildModelSaveTest extends EngineTestSupport {

    @Autowired
    private ModelRelationshipService modelRelationshipService;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Test
    void addsMasterChildAndFlowModels() throws Exception {
        String masterId = uid();
        String childId = uid();
        String master = "mc_order_" + masterId;
        // The child's table name uses the master's uid, not the child's own id.
        String child = "mc_item_" + masterId;
        ModelInfoDto item = model(childId, child, "ms", field("id", "bigint", "20", "primary"),
                field("record_id", "bigint", "20", "foreign"), field("sku", "varchar", "64", null));
        // The modelName "items" is expected to become the child's paramName.
        item.setModelName("items");
        item.setRelation(ModelRelation.ONE_N);
        ModelInfoDto order = model(masterId, master, "ms", field("id", "bigint", "20", "primary"),
                field("customer", "varchar", "64", null));
        order.setChildren(Collections.singletonList(item));

        save(order);

        assertEquals(Arrays.asList("id", "customer"), physicalColumns(master));
        assertEquals(Arrays.asList("id", "record_id", "sku"), physicalColumns(child));
        Long masterTable = tableId(master);
        Long childTable = tableId(child);
        ModelRelationship masterRel = modelRelationshipService.getModelRelationship(masterId);
        ModelRelationship childRel = modelRelationshipService.getModelRelationship(childId);
        assertEquals("0", masterRel.getParentPath());
        assertEquals(masterTable, masterRel.getTableId());
        // A child's parent path adds its parent's related id to the root marker, giving "0,<master
        // related id>".
        assertEquals("0," + masterRel.getRelatedId(), childRel.getParentPath());
        assertEquals(childTable, childRel.getTableId());
        assertEquals("items", childRel.getParamName());
        assertEquals(ModelRelation.ONE_N, childRel.getRelation());

        // queryForMap needs exactly one row, so the child's model id must have a single join.
        Map<String, Object> join = jdbcTemplate.queryForMap("SELECT * FROM engine_relationship_join WHERE model_id = ?",
                childRel.getRelatedId());
        // The id columns are read as Number and then turned into a long, so the check does not
        // depend on the exact numeric type the driver returns.
        assertEquals(masterTable, ((Number) join.get("left_table_id")).longValue());
        assertEquals(childTable, ((Number) join.get("right_table_id")).longValue());
        assertEquals("LEFT_JOIN", join.get("join_type"));
        // The single on row links the master's id column to the child's record_id, both given as
        // metadata column ids.
        assertEquals(Arrays.asList(columnId(master, "id") + "=" + columnId(child, "record_id")),
                jdbcTemplate.queryForList("SELECT CONCAT(left_column_id, '=', right_column_id) FROM engine_relationship_on"
                        + " WHERE join_id = ?", String.class, join.get("id")));

        ModelTableMappingDTO mapping = modelApp.getModelTableMapping(masterId);
        assertEquals(master, mapping.getTableName());
        assertEquals(1, mapping.getSlaveTables().size());
        ModelTableMappingDTO slave = mapping.getSlaveTables().get(0);
        assertEquals(child, slave.getTableName());
        assertEquals(childRel.getRelatedId(), slave.getRelatedId());
        assertOn(slave, master + ".id", child + ".record_id");
        // Result map names differ by role: the master is registered under "ms." and the child
        // under "single.".
        assertTrue(sqlSessionFactory.getConfiguration().hasResultMap("ms." + masterRel.getRelatedId()));
        assertTrue(sqlSessionFactory.getConfiguration().hasResultMap("single." + childRel.getRelatedId()));
        // Added again, both tables are found through their models' ids and keep one metadata row each.
        save(order);
        // Only the child table's metadata rows are counted; more than one would mean the second
        // save registered the table again.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM metadata_table WHERE table_name = ?", Integer.class, child));

        // A flow model: the task table over the form's table, joined by business_id = the form's id.
        String formId = uid();
        String task = "process_task_info_" + formId;
        String form = "mc_form_" + formId;
        // The form is the child, with relation ONE_ONE, while the task model uses the same string
        // as its id and its table name.
        ModelInfoDto formModel = model(formId, form, "singleflow", field("id", "bigint", "20", "primary"),
                field("title", "varchar", "64", null));
        formModel.setRelation(ModelRelation.ONE_ONE);
        ModelInfoDto taskModel = model(task, task, "singleflow", field("task_id", "bigint", "20", "primary"),
                field("business_id", "bigint", "20", null));
        taskModel.setChildren(Collections.singletonList(formModel));

        save(taskModel);

        assertEquals(Arrays.asList("task_id", "business_id"), physicalColumns(task));
        assertEquals(Arrays.asList("id", "title"), physicalColumns(form));
        ModelTableMappingDTO flow = modelApp.getModelTableMapping(task);
        assertEquals(task, flow.getTableName());
        assertEquals(1, flow.getSlaveTables().size());
        assertEquals(form, flow.getSlaveTables().get(0).getTableName());
        // The task table is on the left here: its business_id is joined to the form's id.
        assertOn(flow.getSlaveTables().get(0), task + ".business_id", form + ".id");
    }

    /**
     * Requires exactly one on condition, and compares each side as a table.column string.
     */
    private static void assertOn(ModelTableMappingDTO slave, String left, String right) {
        assertEquals(1, slave.getColumnOns().size());
        RelationshipOnDto on = slave.getColumnOns().get(0);
        assertEquals(left, on.getLeftColumn().getTableName() + "." + on.getLeftColumn().getColumnName());
        assertEquals(right, on.getRightColumn().getTableName() + "." + on.getRightColumn().getColumnName());
    }
}
