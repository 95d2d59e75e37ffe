/*
 * Checks the read side of EnginePluginModelApp after a master model with one one-to-many child is
 * saved. The reads cover the id lookup, table mappings by tfModelId and by related id, the list of
 * root mappings, relationship records and table metadata. masterChild() sets one operation on both
 * models and on all their fields, so the same builder serves the first add and a later edit. Both
 * mapping lookups must return the same cached object. After a re-save that adds a child column,
 * both keys must return a new object that holds the new column.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.model.ModelRelationshipDto;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Lookups of saved models through EnginePluginModelApp, including the two mapping caches.
 */
class ModelLookupTest extends EngineTestSupport {

    /** A master with primary id and a one-to-many child linked by its foreign record_id. */
    private static ModelInfoDto masterChild(String masterId, String childId, String operation) {
        // The child's foreign record_id is the column the mapping is expected to join to the
        // master's primary id, giving the id=record_id condition checked later.
        ModelInfoDto child = model(childId, "lk_item_" + childId, "ms", field("id", "bigint", "20", "primary"),
                field("record_id", "bigint", "20", "foreign"), field("qty", "varchar", "32", null));
        child.setRelation(ModelRelation.ONE_N);
        ModelInfoDto master = model(masterId, "lk_order_" + masterId, "ms", field("id", "bigint", "20", "primary"));
        master.setChildren(Collections.singletonList(child));
        // The operation goes on each model and on each of its fields, so calling with edit marks
        // everything as edited.
        for (ModelInfoDto m : Arrays.asList(master, child)) {
            m.setOperationType(operation);
            m.getFieldList().forEach(f -> f.setOperationType(operation));
        }
        return master;
    }

    @Test
    void looksUpSavedModelsAndRefreshesCachedMappingsAfterResave() throws Exception {
        String m = uid();
        String c = uid();
        save(masterChild(m, c, "add"));

        Long relatedId = modelApp.getModelId(m);
        ModelTableMappingDTO mapping = modelApp.getModelTableMapping(m);
        // Joined into one string so a single assertion covers both the master table name and the
        // related id from getModelId.
        assertThat(mapping.getTableName() + ":" + mapping.getRelatedId()).isEqualTo("lk_order_" + m + ":" + relatedId);
        assertThat(mapping.getSlaveTables()).singleElement().satisfies(slave -> {
            assertThat(slave.getTableName()).isEqualTo("lk_item_" + c);
            assertThat(slave.getRelation()).isEqualTo(ModelRelation.ONE_N);
            assertThat(slave.getColumnOns()).singleElement().satisfies(on -> assertThat(on.getLeftColumn().getColumnName()
                    + "=" + on.getRightColumn().getColumnName()).isEqualTo("id=record_id"));
        });
        // The lookup by related id returns the same instance as the lookup by tfModelId, so both
        // keys share one cached mapping.
        assertThat(modelApp.getModelTableMapping(relatedId)).isSameAs(mapping);
        // The root listing holds the master's mapping but no entry for the child's tfModelId,
        // because the child appears only as a slave table.
        assertThat(modelApp.getModelTableMapping()).contains(mapping).noneMatch(root -> c.equals(root.getTfModelId()));

        // A re-save adding a child column: both cache keys give the new structure.
        ModelInfoDto edited = masterChild(m, c, "edit");
        // Only the child gains a column; the master is resent unchanged apart from its edit
        // operation.
        edited.getChildren().get(0).getFieldList().add(field("price", "varchar", "16", null));
        save(edited);
        // Both keys are read back, so neither one can keep serving the mapping from before the
        // edit.
        for (ModelTableMappingDTO fresh : Arrays.asList(modelApp.getModelTableMapping(m), modelApp.getModelTableMapping(relatedId))) {
            assertThat(fresh).isNotSameAs(mapping);
            assertThat(fresh.getSlaveTables().get(0).getColumns()).extracting(MetadataColumn::getColumnAlias)
                    .containsExactly("id", "record_id", "qty", "price");
        }

        // An unknown tfModelId makes getModelId throw with this message, whereas
        // getModelByTfModelId below returns null for the same kind of id.
        assertThatThrownBy(() -> modelApp.getModelId("missing" + m)).isInstanceOf(HussarException.class)
                .hasMessage("没有在模型关系表中找到对应的天斧模型");

        ModelRelationshipDto childModel = modelApp.getModelByTfModelId(c);
        // The child's parent path is 0 followed by the master's related id.
        assertThat(childModel.getParentPath()).isEqualTo("0," + relatedId);
        assertThat(childModel.getModelColumns()).extracting(ModelColumns::getColumnAlias).contains("record_id", "price");
        assertThat(modelApp.getModelByTfModelId("missing" + m)).isNull();
        // Unknown ids are left out of the batch result instead of making it fail.
        assertThat(modelApp.getModelsByTfModelIds(Arrays.asList(m, c, "missing" + m)))
                .extracting(ModelRelationship::getTfmodelId).containsExactlyInAnyOrder(m, c);

        assertThat(modelApp.getTableInfoByTfModelId(c).getColumnList()).extracting(MetadataColumn::getColumnName)
                .containsExactlyInAnyOrder("id", "record_id", "qty", "price");
        assertThat(modelApp.getTableInfosByTfModelIds(Arrays.asList(m, c))).extracting(TableInfoDto::getTableName)
                .containsExactlyInAnyOrder("lk_order_" + m, "lk_item_" + c);
        // A batch made only of unknown ids gives null, not an empty list.
        assertThat(modelApp.getTableInfosByTfModelIds(Collections.singletonList("missing" + m))).isNull();
    }
}
