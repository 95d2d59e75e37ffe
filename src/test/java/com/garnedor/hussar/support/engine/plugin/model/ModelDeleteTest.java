/*
 * Builds a master-child model with one column rule, a second model over the child's table, and a
 * node business row with an API name for each model. It then deletes the master-child model.
 * counts folds every kind of row tied to that model into one string, so a single assert compares
 * them all. The first comparison shows that deleting an unknown id changes nothing, and the second
 * shows that the real delete removes the model's relationships, columns, rules, joins, master
 * table metadata, node and API name. The child table's metadata and the other model's node remain,
 * because the other model still refers to them.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.plugin.model.exception.ModelTableMappingException;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * EnginePluginModelApp.delete removes a master-child model with what hangs on it, and keeps a table
 * another model still uses.
 */
class ModelDeleteTest extends EngineTestSupport {

    @Autowired
    private ModelRelationshipService modelRelationshipService;

    @Test
    void deletesModelAndKeepsSharedTable() throws Exception {
        String id = uid();
        String masterTable = "dla_" + id, childTable = "dlb_" + id, tf = "dl" + id, childTf = "dl" + uid();
        // The master has only its primary key, so its metadata counts as one table row plus one
        // column row.
        ModelInfoDto master = model(tf, masterTable, "ms", field("id", "bigint", null, "primary"));
        // The rule on the child's code field is the single rule row counted below.
        ModelInfoDto child = model(childTf, childTable, "ms", field("id", "bigint", null, "primary"),
                field("record_id", "bigint", null, "foreign"),
                rule(field("code", "varchar", "32", null), "2", "{\"code\":\"D-\",\"params\":[]}"));
        child.setRelation(ModelRelation.ONE_N);
        master.setChildren(Collections.singletonList(child));
        save(master);
        long root = modelRelationshipService.getModelRelationship(tf).getRelatedId();
        ModelRelationship childRel = modelRelationshipService.getModelRelationship(childTf);
        long masterTableId = modelRelationshipService.getModelRelationship(tf).getTableId();
        long childTableId = childRel.getTableId();

        // Another model over the child's table, with its own node.
        String otherTf = "dl" + uid();
        ModelPublishDTO other = new ModelPublishDTO();
        other.setTfmodelId(otherTf);
        other.setRelatedId(Long.parseLong(uid()));
        // Pointing at the child's table id makes that table shared, so the delete is expected to
        // keep it.
        other.setTableId(childTableId);
        other.setParentPath("0");
        other.setType("single");
        ModelColumns column = new ModelColumns();
        // The other model uses only the child table's id column, found by table id.
        column.setColumnId(jdbcTemplate.queryForObject("SELECT column_id FROM metadata_column WHERE table_id = ? AND column_name = 'id'",
                Long.class, childTableId));
        column.setColumnAlias("id");
        other.setModelColumns(new ArrayList<>(Collections.singletonList(column)));
        // Saved through the model app with a parent path of "0", which makes it a root of its own.
        modelApp.save(new ArrayList<>(Collections.singletonList(other)));

        String node = "node_" + id, otherNode = "node_" + uid();
        // Each node row is tied to a related id and named after its node, and api_naming gets a
        // row with the same service name.
        for (Object[] row : Arrays.asList(new Object[] {root, node}, new Object[] {other.getRelatedId(), otherNode})) {
            jdbcTemplate.update("INSERT INTO engine_node_business (id, model_id, node_name) VALUES (?, ?, ?)", uid(), row[0], row[1]);
            jdbcTemplate.update("INSERT INTO api_naming (service_name) VALUES (?)", row[1]);
        }
        Object[] related = {root, childRel.getRelatedId()};
        // Expected totals: two relationships, four model columns (one master and three child), one
        // rule, one join, two master metadata rows, and for the node one business row plus one API
        // row.
        String saved = "relationships=2 columns=4 rules=1 joins=1 masterMetadata=2 node=2 otherApiName=1";
        assertEquals(saved, counts(related, masterTableId, node, otherNode));

        // This id was never saved, so every count must stay as it was.
        modelApp.delete("dl" + uid());
        assertEquals(saved, counts(related, masterTableId, node, otherNode));

        // The join id is read now because the join row is gone after the delete, while its on rows
        // still have to be checked.
        Long joinId = jdbcTemplate.queryForObject("SELECT id FROM engine_relationship_join WHERE model_id IN (?, ?)",
                Long.class, related);
        assertEquals(1, count("SELECT COUNT(*) FROM engine_relationship_on WHERE join_id = ?", joinId));
        modelApp.delete(tf);
        // otherApiName stays 1, because only the deleted model's node and API name are removed.
        assertEquals("relationships=0 columns=0 rules=0 joins=0 masterMetadata=0 node=0 otherApiName=1",
                counts(related, masterTableId, node, otherNode));
        // Neither the join's on rows nor the cached mapping outlive the model.
        assertEquals(0, count("SELECT COUNT(*) FROM engine_relationship_on WHERE join_id = ?", joinId));
        // After the delete, the string-id lookup returns null, while the lookup by the numeric
        // root id throws.
        assertNull(modelApp.getModelTableMapping(tf));
        assertThrows(ModelTableMappingException.class, () -> modelApp.getModelTableMapping(root));
        // The child's table keeps its metadata row and three columns because the other model still
        // points at it.
        assertEquals(1, count("SELECT COUNT(*) FROM metadata_table WHERE table_id = ?", childTableId));
        assertEquals(3, count("SELECT COUNT(*) FROM metadata_column WHERE table_id = ?", childTableId));
        assertEquals(1, count("SELECT COUNT(*) FROM engine_node_business WHERE node_name = ?", otherNode));
    }

    /**
     * Rows of the model (relationships, model columns, rules, joins), of its master table's metadata
     * (table and columns), of its node with API name, and the other model's API name.
     */
    private String counts(Object[] related, long masterTableId, String node, String otherNode) {
        // Each related-id query binds the two placeholders from the array, so related must hold
        // exactly two ids.
        return "relationships=" + count("SELECT COUNT(*) FROM engine_model_relationship WHERE related_id IN (?, ?)", related)
                + " columns=" + count("SELECT COUNT(*) FROM engine_model_columns WHERE related_id IN (?, ?)", related)
                + " rules=" + count("SELECT COUNT(*) FROM engine_model_columns_rules WHERE related_id IN (?, ?)", related)
                + " joins=" + count("SELECT COUNT(*) FROM engine_relationship_join WHERE model_id IN (?, ?)", related)
                + " masterMetadata=" + (count("SELECT COUNT(*) FROM metadata_table WHERE table_id = ?", masterTableId)
                        + count("SELECT COUNT(*) FROM metadata_column WHERE table_id = ?", masterTableId))
                + " node=" + (count("SELECT COUNT(*) FROM engine_node_business WHERE node_name = ?", node)
                        + count("SELECT COUNT(*) FROM api_naming WHERE service_name = ?", node))
                + " otherApiName=" + count("SELECT COUNT(*) FROM api_naming WHERE service_name = ?", otherNode);
    }

    private int count(String sql, Object... args) {
        // The varargs array becomes the bind values, which lets counts spread the related pair
        // across both placeholders.
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }
}
