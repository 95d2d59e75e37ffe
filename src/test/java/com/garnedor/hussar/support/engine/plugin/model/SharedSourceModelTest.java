/*
 * Checks that saving a model whose source is "shared" copies an already saved model tree, for each
 * of four assemble types, into a new model over the same physical tables. saveSource builds and
 * saves the source tree and returns its root's tfModelId. The copy is saved with only an id, the
 * source, the source model id and the type. describe renders a mapping tree as a string of names,
 * so two trees can match even though their ids differ. nodes flattens a tree root first for the
 * per-node checks. The other tests cover refused types and sources, and a copy that fails part
 * way.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;
import com.garnedor.hussar.support.engine.plugin.model.exception.PluginModelValidateException;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Issue 3, job 3: a model of source "shared" copies a saved model of each assemble type over the
 * same tables.
 */
class SharedSourceModelTest extends EngineTestSupport {

    @ParameterizedTest
    @ValueSource(strings = {"single", "ms", "singleflow", "msflow"})
    void sharedModelCopiesSavedModel(String type) throws Exception {
        String sourceId = uid();
        // For "single" and "ms" the root is sourceId itself; for flow types it is
        // "process_task_info_" + sourceId.
        String root = saveSource(type, sourceId);
        ModelTableMappingDTO source = modelApp.getModelTableMapping(root);

        String copyId = uid();
        ModelInfoDto shared = new ModelInfoDto();
        shared.setModelId(copyId);
        shared.setSource("shared");
        shared.setSourceModelId(sourceId);
        shared.setType(type);
        save(shared);

        // The copy's root tfModelId is the source's with the id swapped, e.g. "process_task_info_"
        // + sourceId becomes "process_task_info_" + copyId.
        ModelTableMappingDTO copy = modelApp.getModelTableMapping(root.replace(sourceId, copyId));
        // Same tables, columns, ons (by table and column name) and rules as the source ...
        assertEquals(describe(source), describe(copy));
        List<ModelTableMappingDTO> copyNodes = nodes(copy);
        // Expected node count: single 1, ms 2 (form and items), singleflow 2 (task and form),
        // msflow 3.
        assertEquals(1 + (type.startsWith("ms") ? 1 : 0) + (type.endsWith("flow") ? 1 : 0), copyNodes.size());
        // The first node from nodes() is the root, which has no join; every slave must carry
        // exactly one on.
        copyNodes.stream().skip(1).forEach(slave -> assertEquals(1, slave.getColumnOns().size()));
        // Only the form node is given a rule by saveSource, so at least one node must have rules.
        assertTrue(copyNodes.stream().anyMatch(n -> !n.getRules().isEmpty()));
        // ... under new model ids, relationships and metadata, over the same physical tables.
        List<ModelTableMappingDTO> sourceNodes = nodes(source);
        for (ModelTableMappingDTO node : copyNodes) {
            assertTrue(node.getTfModelId().endsWith(copyId), node.getTfModelId());
            // A copy node may share neither a relationship nor a metadata table row with any
            // source node.
            assertTrue(sourceNodes.stream().noneMatch(s -> s.getRelatedId().equals(node.getRelatedId())
                    || s.getTableId().equals(node.getTableId())));
            // Source and copy each register their own metadata_table row for the one physical
            // table, hence exactly two.
            assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM metadata_table WHERE table_name = ?",
                    Integer.class, node.getTableName()));
            // The copied rule on the aliased field is bound to the copy's own column.
            for (ModelColumnsRules rule : node.getRules()) {
                // Equal rules in describe only prove the alias matches; this pins the rule's
                // column id to the copy's own fullName column under this node's relationship.
                assertEquals("name", rule.getColumnName());
                assertEquals(rule.getModelColumnId(), jdbcTemplate.queryForObject("SELECT model_column_id FROM"
                        + " engine_model_columns WHERE related_id = ? AND column_alias = 'fullName'", Long.class,
                        node.getRelatedId()));
            }
        }
    }

    @Test
    void refusesUnknownTypeAndSource() {
        String copyId = uid();
        ModelInfoDto shared = new ModelInfoDto();
        shared.setModelId(copyId);
        shared.setSource("shared");
        // The source id names no saved model, yet the expected message is the one about the type.
        shared.setSourceModelId(uid());
        shared.setType("tree");
        assertEquals("未知的模型类型", assertThrows(HussarException.class, () -> save(shared)).getMessage());
        shared.setSource("borrowed");
        shared.setType("single");
        assertEquals("未知的来源", assertThrows(HussarException.class, () -> save(shared)).getMessage());
        // Neither refused save may leave a mapping under the copy's id.
        assertNull(modelApp.getModelTableMapping(copyId));
    }

    /**
     * The form table of a flow model lost its metadata: the copy is refused, and the shared-source
     * action, called on its own, leaves no metadata of the copy's other tables.
     */
    @Test
    void copyOfModelWithTableWithoutMetadataIsRefusedAndUndone() throws Exception {
        String sourceId = uid();
        String task = saveSource("msflow", sourceId);
        // Removes only the metadata row of the form table; the physical table and the task table's
        // metadata stay.
        jdbcTemplate.update("DELETE FROM metadata_table WHERE table_name = ?", "ss_form_" + sourceId);
        ModelInfoDto shared = new ModelInfoDto();
        shared.setModelId(uid());
        shared.setSource("shared");
        shared.setSourceModelId(sourceId);
        shared.setType("msflow");
        // The action is called directly, not through save, so whatever the action undoes is its
        // own doing.
        assertThrows(PluginModelValidateException.class, () -> ModelSaveFactory.getActionBySource("shared").saveModel(shared));
        // task is "process_task_info_" + sourceId; a count of 1 means only the source's row is
        // left and the copy's task metadata was undone.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM metadata_table WHERE table_name = ?", Integer.class, task));
    }

    /** Saves a model of the type (names from the id) and returns the tfModelId of its root. */
    private String saveSource(String type, String id) throws Exception {
        // The name field gets alias fullName and a rule of type "2"; the checks on rule columns
        // rely on that alias.
        ModelFieldDto name = field("name", "varchar", "64", null);
        name.setFieldAlias("fullName");
        ModelInfoDto form = model(id, "ss_form_" + id, type, field("id", "bigint", "20", "primary"),
                rule(name, "2", "{\"code\": \"S-\", \"params\": []}"));
        // ms types add an items child joined one-to-many through record_id.
        if (type.startsWith("ms")) {
            ModelInfoDto item = model("ss_item_" + id, "ss_item_" + id, type, field("id", "bigint", "20", "primary"),
                    field("record_id", "bigint", "20", "foreign"));
            item.setModelName("items");
            item.setRelation(ModelRelation.ONE_N);
            form.setChildren(Collections.singletonList(item));
        }
        // Non-flow types save the form as root and return the plain id.
        if (!type.endsWith("flow")) {
            save(form);
            return id;
        }
        // Flow types put the form one-to-one under a task root, which is returned instead.
        String task = "process_task_info_" + id;
        ModelInfoDto taskModel = model(task, task, type, field("task_id", "bigint", "20", "primary"),
                field("business_id", "bigint", "20", null));
        form.setRelation(ModelRelation.ONE_ONE);
        taskModel.setChildren(Collections.singletonList(form));
        save(taskModel);
        return task;
    }

    /**
     * Ids are left out on purpose: only table, column and alias names and rule contents are
     * compared, recursing into slaves in order.
     */
    private static String describe(ModelTableMappingDTO table) {
        String columns = table.getColumns().stream().map(MetadataColumn::getColumnName).collect(Collectors.joining(","));
        String ons = table.getColumnOns().stream().map(on -> on.getLeftColumn().getTableName() + "."
                + on.getLeftColumn().getColumnName() + "=" + on.getRightColumn().getTableName() + "."
                + on.getRightColumn().getColumnName()).collect(Collectors.joining(","));
        String rules = table.getRules().stream().map(r -> r.getRuleType() + ":" + r.getColumnAlias() + ":"
                + r.getRuleContent()).collect(Collectors.joining(","));
        String slaves = table.getSlaveTables().stream().map(SharedSourceModelTest::describe).collect(Collectors.joining(";"));
        return table.getTableName() + "(" + columns + ") on[" + ons + "] rules[" + rules + "] {" + slaves + "}";
    }

    /**
     * Pre-order: the root comes first, then each slave's subtree in list order.
     */
    private static List<ModelTableMappingDTO> nodes(ModelTableMappingDTO table) {
        List<ModelTableMappingDTO> all = new ArrayList<>(Collections.singletonList(table));
        table.getSlaveTables().forEach(slave -> all.addAll(nodes(slave)));
        return all;
    }
}
