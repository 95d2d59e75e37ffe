/*
 * Checks the MyBatis result maps that IModelResultMapService registers in the shared
 * Configuration. The main test saves a master with a one-to-many child and a one-to-one child. It
 * then inspects the master map under ms.<relatedId> and the many child's map under
 * single.<relatedId>, cleans and recreates them, and re-saves with an extra master column.
 * mappings() turns a registered map into property:column strings, so whole maps compare as lists.
 * The other tests cover unique table short names and maps built from hand-made
 * ModelTableMappingDTOs.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.plugin.model.application.IModelResultMapService;
import com.garnedor.hussar.support.engine.plugin.model.util.ModelResultMapUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.mapping.ResultFlag;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * MyBatis result maps registered for saved models by IModelResultMapService.
 */
class ResultMapTest extends EngineTestSupport {

    @Autowired
    private IModelResultMapService resultMapService;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    /** A master with a one-to-many child (foreign record_id) and a one-to-one child. */
    private static ModelInfoDto masterWithChildren(String m, String many, String one, String operation) {
        ModelInfoDto items = model(many, "rm_item_" + many, "ms", field("id", "bigint", "20", "primary"),
                field("record_id", "bigint", "20", "foreign"), field("qty", "varchar", "32", null));
        items.setRelation(ModelRelation.ONE_N);
        ModelInfoDto detail = model(one, "rm_detail_" + one, "ms", field("id", "bigint", "20", "primary"),
                field("record_id", "bigint", "20", "foreign"), field("note", "varchar", "32", null));
        detail.setRelation(ModelRelation.ONE_ONE);
        ModelInfoDto master = model(m, "rm_order_" + m, "ms", field("id", "bigint", "20", "primary"),
                field("title", "varchar", "64", null));
        master.setChildren(Arrays.asList(items, detail));
        for (ModelInfoDto x : Arrays.asList(master, items, detail)) {
            x.setOperationType(operation);
            x.getFieldList().forEach(f -> f.setOperationType(operation));
        }
        return master;
    }

    /** "property:column" of each mapping, "+id" marking the ID flag, "->map" a nested map. */
    private List<String> mappings(String id) {
        // A nested mapping prints its nested map id and Java type in place of a column, so the
        // one-to-many child shows as rm_item_<id>:->single.<relatedId>:List.
        return config().getResultMap(id).getResultMappings().stream().map(r -> r.getProperty() + ":"
                + (r.getNestedResultMapId() != null ? "->" + r.getNestedResultMapId() + ":" + r.getJavaType().getSimpleName() : r.getColumn())
                + (r.getFlags().contains(ResultFlag.ID) ? "+id" : "")).collect(Collectors.toList());
    }

    private Configuration config() {
        return sqlSessionFactory.getConfiguration();
    }

    /**
     * Builds a mapping that no saved model backs: a fresh related id, the given type, and one
     * column per alias on table rm_t.
     */
    private static ModelTableMappingDTO table(String type, String... aliases) {
        ModelTableMappingDTO table = new ModelTableMappingDTO();
        table.setRelatedId(Long.valueOf(uid()));
        table.setModelType(type);
        for (String alias : aliases) {
            ModelColumnDto column = new ModelColumnDto();
            column.setTableName("rm_t");
            column.setColumnAlias(alias);
            table.getColumns().add(column);
        }
        return table;
    }

    @Test
    void savedMasterChildModelGetsItsResultMapsAgainAfterCleanAndResave() throws Exception {
        String m = uid();
        String many = uid();
        String one = uid();
        save(masterWithChildren(m, many, one, "add"));
        ModelTableMappingDTO mapping = modelApp.getModelTableMapping(m);
        Long itemsId = modelApp.getModelId(many);
        // The master's result map id is ms. followed by the master's related id.
        String ms = "ms." + mapping.getRelatedId();
        // Columns appear prefixed with the table's short name, so the expected strings are built
        // with the same utility.
        String order = ModelResultMapUtil.getTableShortName("rm_order_" + m);
        String detail = ModelResultMapUtil.getTableShortName("rm_detail_" + one);

        // Kept so the map rebuilt after cleaning can be compared with it in full.
        List<String> masterMaps = mappings(ms);
        // Master columns (ID flag on the key), the one-to-one child's flat, the one-to-many child nested.
        assertThat(String.join(" ", masterMaps)).startsWith("id:" + order + "id+id title:" + order + "title ")
                .contains("rm_item_" + many + ":->single." + itemsId + ":List").contains(" id:" + detail + "id ");
        // Six mappings: the master's id and title, the nested list for the many child, and the
        // one-to-one child's three columns laid flat.
        assertThat(masterMaps).hasSize(6).contains("note:" + detail + "note");
        // The many child's own map holds its three columns, with the ID flag on the first.
        assertThat(mappings("single." + itemsId)).hasSize(3).first().asString().endsWith("+id");

        // Cleaning the master mapping also removes the many child's nested map.
        resultMapService.cleanResultMap(mapping);
        assertThat(config().hasResultMap(ms)).isFalse();
        assertThat(config().hasResultMap("single." + itemsId)).isFalse();
        // Recreating from the same mapping gives the identical list, order included.
        resultMapService.createResultMap(mapping);
        assertThat(mappings(ms)).isEqualTo(masterMaps);

        ModelInfoDto edited = masterWithChildren(m, many, one, "edit");
        // The new field goes on the master only, as its third field.
        edited.getFieldList().add(field("amount", "varchar", "16", null));
        save(edited);
        // Seven mappings, with amount third after id and title, so it comes before the children's
        // entries.
        assertThat(mappings(ms)).hasSize(7).element(2).asString().isEqualTo("amount:" + order + "amount");
    }

    /** Past 260 tables, each table still gets a short name of its own. */
    @Test
    void tableShortNamesDoNotRepeat() {
        Set<String> shortNames = new HashSet<>();
        // 261 names, one past the 260 in the comment above, so at least one name is made beyond
        // that point.
        for (int i = 0; i < 261; i++) {
            shortNames.add(ModelResultMapUtil.getTableShortName("rm_many_" + uid()));
        }
        assertThat(shortNames).hasSize(261);
    }

    @Test
    void sqlModelMapsByAliasAndBlankOneToManyParamNameIsLoggedNotThrown() {
        ModelTableMappingDTO sql = table("sql", "name", "code");
        resultMapService.createResultMap(sql);
        // A sql model maps each alias to a column of the same name, with no table prefix and no ID
        // flag, under single.<relatedId>.
        assertThat(mappings("single." + sql.getRelatedId())).containsExactly("name:name", "code:code");

        // The one-to-many slave below gets no paramName; createResultMap returns without throwing
        // and registers no ms map for the master.
        ModelTableMappingDTO master = table("ms", "title");
        ModelTableMappingDTO slave = table("ms", "qty");
        slave.setRelation(ModelRelation.ONE_N);
        master.addSlaveTables(Collections.singletonList(slave));
        resultMapService.createResultMap(master);
        assertThat(config().hasResultMap("ms." + master.getRelatedId())).isFalse();
    }
}
