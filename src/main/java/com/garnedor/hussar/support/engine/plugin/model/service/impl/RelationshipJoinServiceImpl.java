/*
 * Loads, reuses, saves and removes the join rows that link a model's left and right tables, with
 * their on rows handled through RelationshipOnService. getRelationJoins looks up the joins stored
 * for the right-side models of the given table relations. When none exist, it borrows matching
 * joins stored for other models, copies them under new ids for those models and saves them. It
 * returns DTOs filled with table metadata and on rows. Publishing rebuilds the joins from the
 * published tree after deleting the rows of the old model ids, drop removes joins whose reference
 * count is zero, and deleteByRelatedIds removes all joins of given models together with their on
 * rows.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.enums.JoinTypeEnum;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.dao.RelationshipJoinMapper;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipJoinService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipOnService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 关联关系追加关联信息service接口实现类
 *
 */
@Service
public class RelationshipJoinServiceImpl extends HussarServiceImpl<RelationshipJoinMapper, RelationshipJoin> implements RelationshipJoinService {
    @Autowired
    private MetadataTableService metadataTableService;
    @Autowired
    private RelationshipOnService relationshipOnService;

    @Override
    public List<RelationshipJoinDto> getRelationJoins(List<TableRelation> tableRelations) {
        // Set only when joins were borrowed from other models; it decides whether the copies are
        // saved at the end.
        boolean saveNewJoin = false;
        if (HussarUtils.isEmpty(tableRelations)) {
            return new ArrayList<>();
        }
        // The right model of each relation is the slave model whose joins are looked up.
        List<Long> slaveModelIds = tableRelations.stream().map(TableRelation::getRightModelId).collect(Collectors.toList());
        List<RelationshipJoin> joinList = list(Wrappers.lambdaQuery(RelationshipJoin.class)
                .in(RelationshipJoin::getModelId, slaveModelIds));

        // Borrowing happens only when none of the slave models has a join yet; if any one has,
        // only the stored joins are returned. For example, with relations for slave models 1 and 2
        // where only model 1 has joins, model 2 gets nothing here.
        if(joinList.isEmpty()){
            // 已有的关联表信息
            List<RelationshipJoin> relationJoins = getRelationJoins(tableRelations, true);
            // 按表关系匹配已有关联，并设置为从模型的关联
            for (TableRelation tableRelation : tableRelations) {
                // The candidates come back ordered by create time and the break takes the first
                // match, so the oldest matching join wins. The query does not filter on the right
                // table, so that is checked here.
                for (RelationshipJoin relationJoin : relationJoins) {
                    if(HussarUtils.equals(tableRelation.getLeftTableId(), relationJoin.getLeftTableId()) &&
                            HussarUtils.equals(tableRelation.getRightTableId(), relationJoin.getRightTableId()) &&
                            HussarUtils.equals(tableRelation.getRelation(), relationJoin.getRelation())){
                        // A copy of the fetched row is taken for each relation, so two relations
                        // reusing one row each get their own join. It is inserted under a new id
                        // further down, so the row it came from keeps its model id.
                        RelationshipJoin reused = BeanUtil.copy(relationJoin, RelationshipJoin.class);
                        reused.setModelId(tableRelation.getRightModelId());
                        joinList.add(reused);
                        break;
                    }
                }
            }
            // No relation found a match: nothing is saved and an empty list is returned.
            if (HussarUtils.isEmpty(joinList)) {
                return new ArrayList<>();
            }
            saveNewJoin = true;
        }

        // A set, so a table used by several joins is fetched once.
        Set<Long> tableIds = new HashSet<>();
        joinList.forEach(item -> {
            tableIds.add(item.getLeftTableId());
            tableIds.add(item.getRightTableId());
        });

        List<MetadataTable> metadataTables = metadataTableService.listByIds(tableIds);
        Map<Long, MetadataTable> tableId2Table = metadataTables.stream()
                .collect(Collectors.toMap(MetadataTable::getTableId, x -> x));

        // On the borrowing path these are still the ids of the borrowed rows, so their existing on
        // rows are found.
        List<Long> joinIds = joinList.stream().map(RelationshipJoin::getId).collect(Collectors.toList());
        List<RelationshipOnDto> relationShipOnDtos = relationshipOnService.getRelationShipOnDto(joinIds);
        Map<Long, List<RelationshipOnDto>> joinId2OnList = relationShipOnDtos
                .stream().collect(Collectors.groupingBy(RelationshipOn::getJoinId));

        List<RelationshipJoinDto> results = BeanUtil.copyToList(joinList,RelationshipJoinDto.class);
        results.forEach(re -> {
            re.setLeftTable(tableId2Table.get(re.getLeftTableId()));
            re.setRightTable(tableId2Table.get(re.getRightTableId()));
            // A join with no on rows gets null here, not an empty list.
            re.setOnDtoList(joinId2OnList.get(re.getId()));
        });


        // Ids are replaced only after the results are built. Each join gets copies of the on rows
        // of the row it came from, under the join's new id.
        if(saveNewJoin && !results.isEmpty()){
            // 复用的关联以新id另存为从模型的关联
            List<RelationshipOn> onList = new ArrayList<>();
            for (RelationshipJoin join : joinList) {
                Long joinId = EngineUtil.getId();
                for (RelationshipOn on : BeanUtil.copy(joinId2OnList.getOrDefault(join.getId(), new ArrayList<>()), RelationshipOn.class)) {
                    on.setId(EngineUtil.getId());
                    on.setJoinId(joinId);
                    onList.add(on);
                }
                // The id is replaced only after its on rows were looked up under the old id.
                join.setId(joinId);

            }
            // The empty old-model list means nothing is deleted, only inserted.
            saveModelJoin(joinList, onList, new ArrayList<>());
        }
        return results;
    }

    @Override
    public List<RelationshipJoin> getRelationJoins(List<TableRelation> tableRelation, boolean hasRelationCondition) {
        // Each relation adds an AND group on its left table id, and on its relation when
        // hasRelationCondition is set; or(iterator.hasNext()) puts OR between groups but not after
        // the last one. Two relations give left=a AND relation=r OR left=b AND relation=s. An
        // empty list adds no condition, so every join is returned. Ordering by create time puts
        // older joins first.
        LambdaQueryWrapper<RelationshipJoin> wrapper = Wrappers.lambdaQuery(RelationshipJoin.class)
                .orderByAsc(RelationshipJoin::getCreateTime);
        Iterator<TableRelation> iterator = tableRelation.iterator();
        while (iterator.hasNext()) {
            TableRelation next = iterator.next();
            wrapper.eq(RelationshipJoin::getLeftTableId, next.getLeftTableId());
            if (hasRelationCondition) {
                wrapper.eq(RelationshipJoin::getRelation, next.getRelation());
            }
            wrapper.or(iterator.hasNext());
        }
        return list(wrapper);
    }

    @Override
    public void modelPublishSave(List<ModelPublishDTO> publish, List<Long> oldModelIds) {
        // list2Relation fills these two lists, then saveModelJoin deletes the joins of the old
        // models and inserts the new rows.
        List<RelationshipJoin> joins = new ArrayList<>();
        List<RelationshipOn> ons = new ArrayList<>();
        list2Relation(publish, joins, ons);
        saveModelJoin(joins, ons, oldModelIds);
    }

    private void saveModelJoin(List<RelationshipJoin> joinList, List<RelationshipOn> onList, List<Long> oldModelIds) {
        // Deleting first lets a republished model replace its joins rather than add to them.
        deleteByRelatedIds(oldModelIds);
        saveBatch(joinList);
        relationshipOnService.saveBatch(onList);
    }

    @Override
    public void drop(List<TableRelation> dropTableRelations, ToIntFunction<TableRelation> countRef) {
        if (HussarUtils.isEmpty(dropTableRelations)) {
            return;
        }
        dropTableRelations.forEach(drop -> {
            // countRef gives how many references still use the relation; anything above zero keeps
            // the join.
            int ref = countRef.applyAsInt(drop);
            if (ref == 0) {
                LambdaQueryWrapper<RelationshipJoin> wrapper =
                        Wrappers.lambdaQuery(RelationshipJoin.class).eq(RelationshipJoin::getLeftTableId, drop.getLeftTableId())
                        .eq(RelationshipJoin::getRightTableId, drop.getRightTableId());
                // With no relation given, joins of any relation between the two tables are
                // removed.
                if (drop.getRelation() != null) {
                    wrapper.eq(RelationshipJoin::getRelation, drop.getRelation());
                }

                List<RelationshipJoin> list = list(wrapper);
                if (HussarUtils.isNotEmpty(list)) {
                    List<Long> ids = list.stream().map(RelationshipJoin::getId).collect(Collectors.toList());
                    // The on rows are removed by the same join ids so none are left without their
                    // join.
                    removeByIds(ids);
                    relationshipOnService.removeByJoinIds(ids);
                }
            }
        });
    }

    @Override
    public boolean onEqual(List<RelationshipOn> exists, List<RelationshipOn> news) {
        // Lists of different sizes can never match.
        if (exists.size() != news.size()) {
            return false;
        }
        // Each new item needs an existing one with the same left column, right column and
        // operator. The match is not one to one, so news [a, a] against exists [a, b] returns
        // true. The existing items' three fields are read with equals, so they must be non-null.
        for (RelationshipOn newItem : news) {
            Optional<RelationshipOn> theExist =
                    exists.stream().filter(exist -> exist.getLeftColumnId().equals(newItem.getLeftColumnId()) &&
                            exist.getRightColumnId().equals(newItem.getRightColumnId()) &&
                            exist.getOperatorType().equals(newItem.getOperatorType())).findFirst();
            if (!theExist.isPresent()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void deleteByRelatedIds(List<Long> relatedIds) {
        if (HussarUtils.isEmpty(relatedIds)) {
            return;
        }
        // Only the id column is selected, since nothing else is needed to delete.
        List<Long> joinIds = list(Wrappers.lambdaQuery(RelationshipJoin.class).select(RelationshipJoin::getId)
                .in(RelationshipJoin::getModelId, relatedIds)).stream().map(RelationshipJoin::getId).collect(Collectors.toList());
        removeByIds(joinIds);
        relationshipOnService.removeByJoinIds(joinIds);
    }


    private Optional<RelationshipJoin> getOneByJoins(List<RelationshipJoin> existJoins, RelationshipJoin condition) {
        Optional<RelationshipJoin> first = existJoins.stream()
                .filter(x -> x.getLeftTableId().equals(condition.getLeftTableId()) &&
                x.getRightTableId().equals(condition.getRightTableId()) &&
                x.getRelation().equals(condition.getRelation()))
                .findFirst();
        if (!first.isPresent()) {
            return existJoins.stream()
                    .filter(x -> x.getLeftTableId().equals(condition.getLeftTableId()) &&
                    x.getRightTableId().equals(condition.getRightTableId()))
                    .findFirst();
        }
        return first;
    }

    private void list2Relation(List<ModelPublishDTO> publish, List<RelationshipJoin> joins, List<RelationshipOn> ons) {
        // Keyed by related id so each item can find its parent; Collectors.toMap throws
        // IllegalStateException if two items share a related id.
        Map<Long, ModelPublishDTO> relatedId2Item = publish.stream()
                .collect(Collectors.toMap(ModelRelationship::getRelatedId, x -> x));
        publish.forEach(x -> {
            // A root item has no parent, so it gets no join.
            if (ModelParamAssembler.ROOT_PARENT_ID.equals(x.getParentPath())) {
                return;
            }
            // The parent must be among the published items; its table becomes the left side and
            // the item's own table the right side.
            ModelPublishDTO parent = relatedId2Item.get(x.getParentId());
            RelationshipJoin join = new RelationshipJoin();
            join.setId(EngineUtil.getId());
            join.setRelation(x.getRelation());
            join.setModelId(x.getRelatedId());
            join.setLeftTableId(parent.getTableId());
            join.setRightTableId(x.getTableId());
            join.setJoinType(JoinTypeEnum.LEFT_JOIN);
            joins.add(join);
            // The DTO's own on rows are given ids and the new join id in place, then added as they
            // are.
            for (RelationshipOn on : x.getOns()) {
                on.setJoinId(join.getId());
                on.setId(EngineUtil.getId());
            }
            ons.addAll(x.getOns());
        });
    }
}
