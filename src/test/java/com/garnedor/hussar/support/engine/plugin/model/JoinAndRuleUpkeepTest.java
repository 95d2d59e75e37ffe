/*
 * Calls the services behind model saving directly. The tests cover reuse, copying and dropping of
 * relationship joins and their on rows, replacement of on rows by join id, saving and reading
 * column rules by model and type, and reading and updating a model tree. Some tests first save a
 * master with a one-to-many child through saveMasterChild and read the stored ids back through the
 * model app. Others write rows with made-up ids straight through the services. The helpers join,
 * on and rule build unsaved entities, and joinsOf and onsOf read rows back in a form that can be
 * compared.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelInfo;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsRulesService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipJoinService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipOnService;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Upkeep of joins, join conditions, column rules and model trees through their services.
 */
class JoinAndRuleUpkeepTest extends EngineTestSupport {

    @Autowired
    private RelationshipJoinService joinService;
    @Autowired
    private RelationshipOnService onService;
    @Autowired
    private ModelColumnsRulesService rulesService;
    @Autowired
    private ModelRelationshipService modelRelationshipService;

    /** Saves a master with a one-to-many child (foreign record_id); returns the master's tfModelId. */
    private String saveMasterChild(String childId) throws Exception {
        // The master gets its own uid, while the child's table name reuses the child id the caller
        // passes in.
        String m = uid();
        // The child's foreign field record_id is the column that the stored on row links to the
        // master's id.
        ModelInfoDto child = model(childId, "ju_item_" + childId, "ms", field("id", "bigint", "20", "primary"),
                field("record_id", "bigint", "20", "foreign"), field("qty", "varchar", "32", null));
        child.setRelation(ModelRelation.ONE_N);
        ModelInfoDto master = model(m, "ju_order_" + m, "ms", field("id", "bigint", "20", "primary"));
        master.setChildren(Collections.singletonList(child));
        save(master);
        return m;
    }

    private static RelationshipJoin join(Long left, Long right) {
        RelationshipJoin join = new RelationshipJoin();
        join.setLeftTableId(left);
        join.setRightTableId(right);
        join.setRelation(ModelRelation.ONE_N);
        // Each built join gets a fresh model id that no relationship row refers to.
        join.setModelId(Long.valueOf(uid()));
        return join;
    }

    /**
     * Column ids are bare numbers, not real metadata columns; these on rows only need to be
     * comparable.
     */
    private static RelationshipOn on(Long joinId, long left, long right) {
        RelationshipOn on = new RelationshipOn();
        on.setJoinId(joinId);
        on.setLeftColumnId(left);
        on.setRightColumnId(right);
        on.setOperatorType(OperatorType.EQ);
        return on;
    }

    private static ModelColumnsRules rule(Long relatedId, String type, int delFlag) {
        ModelColumnsRules rule = new ModelColumnsRules();
        rule.setRelatedId(relatedId);
        rule.setRuleType(type);
        rule.setDelFlag(delFlag);
        return rule;
    }

    private List<RelationshipJoin> joinsOf(Long modelId) {
        // Reads the stored join rows by model id directly, not through getRelationJoins, so the
        // test sees exactly what was written.
        return joinService.list(Wrappers.lambdaQuery(RelationshipJoin.class).eq(RelationshipJoin::getModelId, modelId));
    }

    /** "left-right" column ids of the join's stored ons. */
    private List<String> onsOf(Long joinId) {
        // Sorted strings such as "1-2" allow comparison that ignores order. The sort is lexical,
        // so "11-12" comes before "9-10".
        return onService.getRelationShipOns(Collections.singletonList(joinId)).stream()
                .map(o -> o.getLeftColumnId() + "-" + o.getRightColumnId()).sorted().collect(Collectors.toList());
    }

    @Test
    void reusesOldestJoinForModelWithoutJoinsAndDropsOnlyUnreferencedJoins() throws Exception {
        String c = uid();
        saveMasterChild(c);
        // The master-child save stores one join under the child's model id; its ons are the
        // reference list for the copies below.
        RelationshipJoin stored = joinsOf(modelApp.getModelId(c)).get(0);
        List<String> storedOns = onsOf(stored.getId());
        Long left = stored.getLeftTableId();
        Long right = stored.getRightTableId();
        Long other = Long.valueOf(uid());
        // A newer join between the same tables, and one to a table no model uses.
        RelationshipJoin newer = join(left, right);
        RelationshipJoin unused = join(left, other);
        joinService.saveBatch(Arrays.asList(newer, unused));
        // The on rows are built after saveBatch because they need the join ids that the save
        // assigned.
        onService.saveBatch(Arrays.asList(on(newer.getId(), 1, 2), on(unused.getId(), 3, 4)));

        Long newModel = Long.valueOf(uid());
        // A model with no joins of its own is expected to get a copy of the oldest join between
        // the same tables under its new model id. The copy carries that join's ons, not the newer
        // row's 1-2.
        assertThat(joinService.getRelationJoins(Collections.singletonList(new TableRelation(left, right, ModelRelation.ONE_N, newModel))))
                .singleElement().satisfies(j -> {
                    assertThat(j.getModelId()).isEqualTo(newModel);
                    assertThat(j.getRightTable().getTableId()).isEqualTo(right);
                    assertThat(j.getOnDtoList()).extracting(o -> o.getLeftColumnId() + "-" + o.getRightColumnId()).isEqualTo(storedOns);
                });
        RelationshipJoin copy = joinsOf(newModel).get(0);
        // The copy is a new row, neither the reused original nor the newer join.
        assertThat(copy.getId()).isNotIn(stored.getId(), newer.getId());
        assertThat(onsOf(copy.getId())).isEqualTo(storedOns);
        // Two models reusing the same row get a join each, each with the row's ons.
        Long m1 = Long.valueOf(uid());
        Long m2 = Long.valueOf(uid());
        // Two relations in one call must give two joins in input order, each with its own copy of
        // the stored ons.
        assertThat(joinService.getRelationJoins(Arrays.asList(new TableRelation(left, right, ModelRelation.ONE_N, m1),
                new TableRelation(left, right, ModelRelation.ONE_N, m2)))).extracting(RelationshipJoin::getModelId).containsExactly(m1, m2);
        for (Long m : Arrays.asList(m1, m2)) {
            assertThat(joinsOf(m)).singleElement().satisfies(j -> assertThat(onsOf(j.getId())).isEqualTo(storedOns));
        }
        // The same tables with a one-to-one relation find nothing to reuse, so the result is
        // empty.
        assertThat(joinService.getRelationJoins(Collections.singletonList(
                new TableRelation(left, right, ModelRelation.ONE_ONE, Long.valueOf(uid()))))).isEmpty();

        // drop is given the reference-count lookup. Only the join to the table that no model uses
        // is expected to go, together with its ons; the stored join is still referred to and keeps
        // its ons.
        joinService.drop(Arrays.asList(new TableRelation(left, right, ModelRelation.ONE_N, null),
                new TableRelation(left, other, ModelRelation.ONE_N, null)), modelRelationshipService::getRefCountsByTableRelation);
        assertThat(joinService.getById(unused.getId())).isNull();
        assertThat(onsOf(unused.getId())).isEmpty();
        assertThat(joinService.getById(stored.getId())).isNotNull();
        assertThat(onsOf(stored.getId())).isEqualTo(storedOns);

        RelationshipOn a = on(1L, 1, 2);
        RelationshipOn b = on(1L, 3, 4);
        // onEqual ignores order: the same two ons in swapped order are equal, while a changed
        // right column is not.
        assertThat(joinService.onEqual(Arrays.asList(a, b), Arrays.asList(b, a))).isTrue();
        assertThat(joinService.onEqual(Arrays.asList(a, b), Arrays.asList(a, on(1L, 3, 5)))).isFalse();
    }

    @Test
    void replacesOnsByJoinIdAndRefusesNullJoinIdFirst() {
        // Both join ids are made up, and no join rows exist for them.
        Long j1 = Long.valueOf(uid());
        Long j2 = Long.valueOf(uid());
        onService.saveBatch(Arrays.asList(on(j1, 1, 2), on(j1, 3, 4), on(j2, 5, 6)));
        // For each join id in the input, every stored on is replaced by the given ones: j1's two
        // rows become 7-8, and j2's one row becomes 9-10 and 11-12.
        onService.batchUpdateByJoinId(Arrays.asList(on(j1, 7, 8), on(j2, 9, 10), on(j2, 11, 12)));
        assertThat(onsOf(j1)).containsExactly("7-8");
        assertThat(onsOf(j2)).containsExactly("11-12", "9-10");

        // A null join id anywhere in the batch is rejected before anything is written, so j1 keeps
        // 7-8 even though its entry comes first.
        assertThatThrownBy(() -> onService.batchUpdateByJoinId(Arrays.asList(on(j1, 13, 14), on(null, 15, 16))))
                .isInstanceOf(HussarException.class);
        assertThat(onsOf(j1)).containsExactly("7-8");
    }

    @Test
    void savesRulesReplacingOldOnesAndReadsLiveRulesByType() {
        Long r1 = Long.valueOf(uid());
        Long r2 = Long.valueOf(uid());
        // The four-argument form saves rules for the single related id r1. Saving it again with
        // only type "3" replaces the earlier set, as the read after the second call shows.
        rulesService.saveRules(null, Arrays.asList(rule(r1, "2", 0), rule(r1, "3", 0)), r1, 1L);
        assertThat(types(rulesService.getRulesByModel(r1, "2"))).containsExactly("2");
        assertThat(types(rulesService.getRulesByModel(r1, null))).containsExactlyInAnyOrder("2", "3");
        rulesService.saveRules(null, Collections.singletonList(rule(r1, "3", 0)), r1, 1L);
        assertThat(types(rulesService.getRulesByModel(r1, null))).containsExactly("3");

        // The two-argument form replaces the rules of every listed related id: r1 keeps only the
        // new "2", and r2 gets a deleted "2" and a live "3".
        rulesService.saveRules(Arrays.asList(rule(r1, "2", 0), rule(r2, "2", 1), rule(r2, "3", 0)), Arrays.asList(r1, r2));
        assertThat(types(rulesService.getRulesByModel(r1, null))).containsExactly("2");
        // r2's type "2" rule is deleted (delFlag 1), so it is not read.
        assertThat(rulesService.getRulesByModels(Arrays.asList(r1, r2), "2")).containsOnlyKeys(r1);
        // The result is keyed by related id, and a null type returns every live rule type.
        assertThat(types(rulesService.getRulesByModels(Arrays.asList(r1, r2), null).get(r2))).containsExactly("3");
    }

    private static List<String> types(List<ModelColumnsRules> rules) {
        return rules.stream().map(ModelColumnsRules::getRuleType).collect(Collectors.toList());
    }

    @Test
    void readsAndWritesModelTreeWithColumns() throws Exception {
        String c = uid();
        // getModelId turns the master's string id into the numeric id that serves as the tree
        // root.
        Long rootId = modelApp.getModelId(saveMasterChild(c));
        List<ModelInfo> infos = modelRelationshipService.getModelInfos(rootId);
        // The master has one column and the child three; the order of models in the tree is not
        // relied on.
        assertThat(infos).extracting(i -> i.getModelColumns().size()).containsExactlyInAnyOrder(1, 3);
        ModelInfo child = infos.stream().filter(i -> c.equals(i.getTfmodelId())).findFirst().get();
        // Changes made to the objects read back are written in one updateModelInfos call: the
        // child's paramName and every one of its column aliases.
        child.setParamName("items");
        child.getModelColumns().forEach(col -> col.setColumnAlias("x_" + col.getColumnName()));
        modelRelationshipService.updateModelInfos(infos);

        ModelInfo reread = modelRelationshipService.getModelInfos(rootId).stream().filter(i -> c.equals(i.getTfmodelId())).findFirst().get();
        assertThat(reread.getParamName()).isEqualTo("items");
        assertThat(reread.getModelColumns()).extracting(ModelColumns::getColumnAlias).containsExactlyInAnyOrder("x_id", "x_record_id", "x_qty");
        // Id 0 is the root marker of parent paths, not a model, so no tree is found.
        assertThat(modelRelationshipService.getModelInfos(0L)).isEmpty();
    }
}
