package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
import com.garnedor.hussar.support.engine.plugin.model.exception.PluginModelValidateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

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
        save(model(uid(), master, "single", field("id", "bigint", null, "primary")));
        save(model(uid(), child, "single", field("id", "bigint", null, "primary"), field("a_id", "bigint", null, null)));
        long masterTable = tableId(master), childTable = tableId(child);
        long masterId = columnId(master, "id"), childId = columnId(child, "id"), childFk = columnId(child, "a_id");
        String rootTf = "pv" + id, childTf = "pv" + uid();
        long rootRelated = Long.parseLong(uid()), childRelated = Long.parseLong(uid());

        // A valid master-child list: each case below breaks one thing in a fresh copy.
        Consumer<Consumer<List<ModelPublishDTO>>> refused = (breakIt) -> {
            ModelPublishDTO root = publish(rootTf, rootRelated, masterTable, "0", column(masterId, "id"));
            ModelPublishDTO slave = publish(childTf, childRelated, childTable, "0," + rootRelated,
                    column(childId, "id"), column(childFk, "aId"));
            slave.setRelation(ModelRelation.ONE_N);
            slave.setParamName("items");
            RelationshipOn on = new RelationshipOn();
            on.setLeftColumnId(masterId);
            on.setRightColumnId(childFk);
            on.setOperatorType(OperatorType.EQ);
            slave.setOns(new ArrayList<>(Collections.singletonList(on)));
            List<ModelPublishDTO> list = new ArrayList<>(Arrays.asList(root, slave));
            breakIt.accept(list);
            modelApp.save(list);
        };

        assertRefused("参数不允许为空", () -> modelApp.save(new ArrayList<>()));
        assertRefused("单表保存不允许有表之间的关系", () -> refused.accept(l -> {
            l.remove(1);
            l.get(0).setRelation(ModelRelation.ONE_N);
        }));
        assertRefused("子模型的关联字段不得为空", () -> refused.accept(l -> l.get(1).setOns(new ArrayList<>())));
        assertRefused("子模型的paramName不得为空", () -> refused.accept(l -> l.get(1).setParamName(null)));
        assertRefused("模型id出现重复", () -> refused.accept(l -> l.get(1).setTfmodelId(rootTf)));
        assertRefused("模型列在元数据中未找到", () -> refused.accept(l ->
                l.get(1).getModelColumns().add(column(Long.parseLong(uid()), "ghost"))));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_relationship WHERE tfmodel_id IN (?, ?)"
                + " OR related_id IN (?, ?)", Integer.class, rootTf, childTf, rootRelated, childRelated));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_relationship_join WHERE model_id = ?",
                Integer.class, childRelated));

        // The unbroken list is accepted, so each refusal above came from its own fault.
        refused.accept(l -> { });
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_relationship WHERE tfmodel_id IN (?, ?)",
                Integer.class, rootTf, childTf));
    }

    private static void assertRefused(String message, Runnable call) {
        assertEquals(message, assertThrows(PluginModelValidateException.class, call::run).getMessage());
    }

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

    private static ModelColumns column(long columnId, String alias) {
        ModelColumns column = new ModelColumns();
        column.setColumnId(columnId);
        column.setColumnAlias(alias);
        return column;
    }
}
