/*
 * Drives EnginePluginModelApp.save directly with ModelPublishDTO lists built on real metadata. Two
 * single-table models are saved first only to obtain table ids and column ids. publish() and
 * slave() then build a master and a one-to-many child that point at those ids. The first test
 * breaks a fresh copy of that valid list in one way per case and checks each refusal message. It
 * then shows that a mapping failure after the write leaves no relationship or join rows, and
 * finally that the unbroken list saves. The second test publishes the same models twice and checks
 * that two children on one table each keep their own columns and rule.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
import com.garnedor.hussar.support.engine.plugin.model.exception.ModelTableMappingException;
import com.garnedor.hussar.support.engine.plugin.model.exception.PluginModelValidateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * EnginePluginModelApp.save refuses malformed publish lists before it writes anything.
 */
class PublishValidationTest extends EngineTestSupport {

    @Test
    void refusesMalformedPublishListsAndWritesNothing() throws Exception {
        String id = uid();
        String master = "pva_" + id, child = "pvb_" + id;
        // These saves only create tables with metadata; their tfModelIds are thrown away and the
        // ids are read back through tableId and columnId.
        save(model(uid(), master, "single", field("id", "bigint", null, "primary")));
        save(model(uid(), child, "single", field("id", "bigint", null, "primary"), field("a_id", "bigint", null, null)));
        long masterTable = tableId(master), childTable = tableId(child);
        long masterId = columnId(master, "id"), childId = columnId(child, "id"), childFk = columnId(child, "a_id");
        // Fresh tfModelIds, so the counts at the end can only match rows written by this test.
        String rootTf = "pv" + id, childTf = "pv" + uid();
        // Related ids come from uid() parsed as long, distinct from any earlier run.
        long rootRelated = Long.parseLong(uid()), childRelated = Long.parseLong(uid());

        // A valid master-child list: each case below breaks one thing in a fresh copy.
        Consumer<Consumer<List<ModelPublishDTO>>> refused = (breakIt) -> {
            // Each call rebuilds the valid list, so one case's change never carries into the next;
            // the root has parent path 0 and the child points at rootRelated.
            ModelPublishDTO root = publish(rootTf, rootRelated, masterTable, "0", column(masterId, "id"));
            ModelPublishDTO slave = slave(childTf, childRelated, childTable, rootRelated, "items", masterId, childId, childFk);
            List<ModelPublishDTO> list = new ArrayList<>(Arrays.asList(root, slave));
            breakIt.accept(list);
            modelApp.save(list);
        };

        // An empty list is refused on its own, with no other setup.
        assertRefused("参数不允许为空", () -> modelApp.save(new ArrayList<>()));
        // Removing the child leaves a lone master that still declares a one-to-many relation.
        assertRefused("单表保存不允许有表之间的关系", () -> refused.accept(l -> {
            l.remove(1);
            l.get(0).setRelation(ModelRelation.ONE_N);
        }));
        // The child keeps its paramName but loses every join condition.
        assertRefused("子模型的关联字段不得为空", () -> refused.accept(l -> l.get(1).setOns(new ArrayList<>())));
        // The child keeps its joins but has a null paramName.
        assertRefused("子模型的paramName不得为空", () -> refused.accept(l -> l.get(1).setParamName(null)));
        // The child reuses the root's tfModelId, a duplicate inside one list.
        assertRefused("模型id出现重复", () -> refused.accept(l -> l.get(1).setTfmodelId(rootTf)));
        // Appends a column whose id, taken from uid(), matches no metadata row.
        assertRefused("模型列在元数据中未找到", () -> refused.accept(l ->
                l.get(1).getModelColumns().add(column(Long.parseLong(uid()), "ghost"))));
        // A single model on a table without metadata passes the checks; its mapping then fails
        // after the write, which is undone.
        ModelPublishDTO orphan = publish(rootTf, rootRelated, Long.parseLong(uid()), "0", column(masterId, "id"));
        // Type single on a table id that has no metadata, while its column still points at the
        // real master key.
        orphan.setType("single");
        // This failure comes out as ModelTableMappingException, not as a validation error.
        assertThrows(ModelTableMappingException.class, () -> modelApp.save(Collections.singletonList(orphan)));
        // Zero rows under either tfModelId or either related id shows that no refused case and not
        // the orphan left a relationship behind, since all of them used these ids.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_relationship WHERE tfmodel_id IN (?, ?)"
                + " OR related_id IN (?, ?)", Integer.class, rootTf, childTf, rootRelated, childRelated));
        // The child's related id has no join rows either.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_relationship_join WHERE model_id = ?",
                Integer.class, childRelated));

        // The unbroken list is accepted, so each refusal above came from its own fault.
        refused.accept(l -> { });
        // Two relationship rows, one per model in the valid list, prove these ids were usable, so
        // the zero counts above are meaningful.
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_relationship WHERE tfmodel_id IN (?, ?)",
                Integer.class, rootTf, childTf));
    }

    @Test
    void republishKeepsColumnsAndRulesOfTwoChildrenOnOneTable() throws Exception {
        String id = uid();
        String master = "pvc_" + id, child = "pvd_" + id;
        save(model(uid(), master, "single", field("id", "bigint", null, "primary")));
        save(model(uid(), child, "single", field("id", "bigint", null, "primary"), field("a_id", "bigint", null, null)));
        long masterTable = tableId(master), childTable = tableId(child);
        long masterId = columnId(master, "id"), childId = columnId(child, "id"), childFk = columnId(child, "a_id");
        String rootTf = "pv" + id;
        // The two children differ only in paramName; both use childTable and the same column ids.
        List<String> paramNames = Arrays.asList("items", "gifts");
        // Published twice, each time under new ids as a designer sends them: each child has a rule of
        // the same type on the same alias.
        for (int publish = 0; publish < 2; publish++) {
            // Each round uses a new root related id and new child related ids, while the
            // tfModelIds stay the same across rounds.
            long rootRelated = Long.parseLong(uid());
            List<ModelPublishDTO> list = new ArrayList<>(Collections.singletonList(
                    publish(rootTf, rootRelated, masterTable, "0", column(masterId, "id"))));
            for (String paramName : paramNames) {
                // The child's tfModelId is rootTf plus paramName, which getModelId resolves after
                // the loop.
                ModelPublishDTO slave = slave(rootTf + paramName, Long.parseLong(uid()), childTable, rootRelated, paramName,
                        masterId, childId, childFk);
                // Both children get rule type 2 on alias aId, and only the content, set to
                // paramName, tells their rules apart.
                ModelColumnsRules rule = new ModelColumnsRules();
                rule.setRuleType("2");
                rule.setColumnAlias("aId");
                rule.setRuleContent(paramName);
                slave.setModelColumnsRules(new ArrayList<>(Collections.singletonList(rule)));
                list.add(slave);
            }
            modelApp.save(list);
        }

        for (String paramName : paramNames) {
            // Resolves the child to its related id from the last publish.
            Long relatedId = modelApp.getModelId(rootTf + paramName);
            // Two columns, id and aId, show the second publish did not add to the first and that
            // the children's columns did not merge.
            assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_columns WHERE related_id = ?",
                    Integer.class, relatedId));
            // Each child holds exactly one rule, and it is its own.
            assertEquals(Collections.singletonList(paramName), jdbcTemplate.queryForList("SELECT rule_content FROM"
                    + " engine_model_columns_rules WHERE related_id = ?", String.class, relatedId));
        }
        // Each slave in the mapping keeps its own paramName, rule content and two columns, in the
        // order the children were published.
        assertEquals(Arrays.asList("items:items:2", "gifts:gifts:2"), modelApp.getModelTableMapping(rootTf).getSlaveTables().stream()
                .map(s -> s.getParamName() + ":" + s.getRules().get(0).getRuleContent() + ":" + s.getColumns().size())
                .collect(Collectors.toList()));
    }

    private static void assertRefused(String message, Runnable call) {
        // Fails unless the call throws PluginModelValidateException with exactly this message.
        assertEquals(message, assertThrows(PluginModelValidateException.class, call::run).getMessage());
    }

    /**
     * Base DTO of type ms whose columns go into a mutable list, because some cases append to it.
     */
    private static ModelPublishDTO publish(String tfModelId, long relatedId, long tableId, String parentPath, ModelColumns... columns) {
        ModelPublishDTO dto = new ModelPublishDTO();
        dto.setTfmodelId(tfModelId);
        dto.setTfmodelName(tfModelId);
        dto.setRelatedId(relatedId);
        dto.setTableId(tableId);
        dto.setParentPath(parentPath);
        dto.setType("ms");
        dto.setModelColumns(new ArrayList<>(Arrays.asList(columns)));
        return dto;
    }

    /** A one-to-many child under parentRelated, joined by the master's key = the child's foreign key. */
    private static ModelPublishDTO slave(String tfModelId, long relatedId, long tableId, long parentRelated, String paramName,
            long masterId, long childId, long childFk) {
        // Parent path is 0 followed by the parent's related id; the columns are the child's id and
        // its foreign key aliased aId.
        ModelPublishDTO slave = publish(tfModelId, relatedId, tableId, "0," + parentRelated, column(childId, "id"), column(childFk, "aId"));
        slave.setRelation(ModelRelation.ONE_N);
        slave.setParamName(paramName);
        RelationshipOn on = new RelationshipOn();
        // Left is the master's key and right is the child's foreign key, compared with EQ.
        on.setLeftColumnId(masterId);
        on.setRightColumnId(childFk);
        on.setOperatorType(OperatorType.EQ);
        slave.setOns(new ArrayList<>(Collections.singletonList(on)));
        return slave;
    }

    private static ModelColumns column(long columnId, String alias) {
        ModelColumns column = new ModelColumns();
        column.setColumnId(columnId);
        column.setColumnAlias(alias);
        return column;
    }
}
