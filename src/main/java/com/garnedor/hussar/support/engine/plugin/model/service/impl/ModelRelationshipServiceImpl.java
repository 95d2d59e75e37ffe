/*
 * Stores data models as rows of a relationship table, where each row has a relatedId and a
 * parentPath tracing its ancestors from the root, and links them to column and column-rule rows
 * kept by two other services. Read methods find a root row by tfmodelId or relatedId, gather its
 * descendants by matching parentPath, and attach their columns. batchSaveModels republishes a
 * whole tree. It finds the stored tree by the root's tfmodelId, carries the stored relatedIds over
 * to the incoming models and replaces the relationship rows. It then reconciles columns and rules,
 * so matching ones keep their ids, new ones are inserted and leftovers are deleted. The other
 * methods count or list rows by table id and write edited model infos back.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelTableAssembler;
import com.garnedor.hussar.support.engine.plugin.model.dao.ModelRelationshipMapper;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelInfo;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelStructure;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.engine.plugin.model.exception.PluginModelValidateException;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsRulesService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 业务实现类
 * 数据模型关系表
 * </p>
 *
 */
@Service
public class ModelRelationshipServiceImpl extends HussarServiceImpl<ModelRelationshipMapper, ModelRelationship> implements ModelRelationshipService {
    private static final Logger logger = LoggerFactory.getLogger(ModelRelationshipServiceImpl.class);
    /**
     * Reads and writes the column rows that belong to a model by relatedId; batchSaveModels and
     * updateModelInfos change them through this service.
     */
    @Autowired
    private ModelColumnsService modelColumnsService;
    /**
     * Reads and writes column rule rows, which batchSaveModels reconciles after the columns so
     * that rules can point at final modelColumnIds.
     */
    @Autowired
    private ModelColumnsRulesService rulesService;

    /**
     * Builds the structure of one tree rooted at rootId. The "master" entry holds the rows whose
     * relatedId is rootId, and when there are none the result is null rather than an empty
     * structure. The "ms" entry holds those rows plus every row whose parentPath contains rootId.
     * The columns of all "ms" rows are loaded in one call and passed to the assembler together
     * with both lists.
     */
    @Override
    public ModelStructure getModelStructure(long rootId) {
        Map<String, List<ModelRelationship>> relationshipMap = new HashMap<>();
        List<ModelRelationship> masterRelationships = this.list(Wrappers.lambdaQuery(ModelRelationship.class).eq(ModelRelationship::getRelatedId, rootId));
        if (HussarUtils.isEmpty(masterRelationships)) {
            return null;
        }
        relationshipMap.put("master", masterRelationships);
        // like matches rootId as text anywhere in parentPath, so with rootId 42 a path "0,42,57"
        // is found; the or clause adds the root row itself.
        List<ModelRelationship> msRelationships = this.list(Wrappers.lambdaQuery(ModelRelationship.class).like(ModelRelationship::getParentPath, rootId).or().eq(ModelRelationship::getRelatedId, rootId));
        relationshipMap.put("ms", msRelationships);
        List<Long> relatedIds = msRelationships.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        List<ModelColumns> modelColumns = modelColumnsService.getModelColumns(relatedIds);
        return ModelTableAssembler.toModelStructure(relationshipMap, modelColumns);
    }

    /**
     * Looks up the row for one tfmodelId; the result is null when no row matches.
     */
    @Override
    public ModelRelationship getModelRelationship(String tfModelId) {
        return this.getOne(Wrappers.lambdaQuery(ModelRelationship.class).eq(ModelRelationship::getTfmodelId, tfModelId));
    }

    /**
     * Returns a new empty list for empty input without querying.
     */
    @Override
    public List<ModelRelationship> getModelRelationships(List<String> tfModelIds) {
        if (HussarUtils.isEmpty(tfModelIds)) {
            return new ArrayList<>();
        }
        return this.list(Wrappers.lambdaQuery(ModelRelationship.class).in(ModelRelationship::getTfmodelId, tfModelIds));
    }

    /**
     * Republishes a model tree inside one dynamic-datasource transaction, so a failure in a later
     * step rolls back the deletes and inserts made before it. The DTOs are changed in place:
     * relatedIds, parentPaths, column ids and rule ids are rewritten before they are saved. The
     * returned list is the stored tree as it was read before the republish.
     */
    @Override
    @DSTransactional
    public List<ModelRelationship> batchSaveModels(List<ModelPublishDTO> modelPublish) {
        if (HussarUtils.isEmpty(modelPublish)) {
            return new ArrayList<>();
        }
        // The root is the first DTO whose parentPath equals ROOT_PARENT_ID; its tfmodelId is the
        // key that locates the previously stored tree.
        Optional<ModelPublishDTO> root = modelPublish.stream().filter(x -> ModelParamAssembler.ROOT_PARENT_ID.equals(x.getParentPath())).findFirst();
        PluginModelValidateException.throwBy(!root.isPresent(), "没有找到主模型");
        // 找到旧的模型信息
        List<ModelRelationship> oldModels = getModelsByTfmodelId(root.get().getTfmodelId());
        // 修改要新增模型id为与之旧模型id一致
        updateNewModels(modelPublish, oldModels);
        // 清除旧的模型
        Map<String, ModelColumns> oldModelColumnsMap = deleteOldModels(oldModels);
        // 更新模型
        List<Long> oldRelateIds = oldModels.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        // oldRelateIds are the ids read before this save, and matched new models now carry the
        // same ids. The copy turns the DTO list into a list of ModelRelationship, the element type
        // saveBatch takes. Models matched to old ones are inserted under relatedIds whose rows
        // were deleted just above.
        this.saveBatch(new ArrayList<>(modelPublish));

        List<Long> updateModelColumnIds = new ArrayList<>();
        List<ModelColumns> updateModelColumns = new ArrayList<>();
        List<ModelColumns> saveModelColumns = new ArrayList<>();
        // Maps tfmodelId to its DTO, keeping the first DTO when a tfmodelId repeats; because the
        // map is built from modelPublish itself, each DTO's tfmodelId is a key.
        Map<String, ModelRelationship> tfModel2NewModel = modelPublish.stream().collect(Collectors.toMap(ModelRelationship::getTfmodelId, Function.identity(), (k1, k2) -> k1));
        modelPublish.forEach(x -> {
            if (tfModel2NewModel.containsKey(x.getTfmodelId())) {
                x.getModelColumns().forEach(column -> {
                    // Columns take the relatedId of their mapped model, so the columns of a model
                    // matched to an old one get the carried-over relatedId and can find their old
                    // row below.
                    column.setRelatedId(tfModel2NewModel.get(x.getTfmodelId()).getRelatedId());
                    Long modelColumnId = EngineUtil.getId();
                    // 保持新旧id一致
                    if (oldModelColumnsMap.containsKey(column.getRelatedId() + "," + column.getColumnId())) {
                        modelColumnId = oldModelColumnsMap.get(column.getRelatedId() + "," + column.getColumnId()).getModelColumnId();
                        column.setModelColumnId(modelColumnId);
                        updateModelColumnIds.add(modelColumnId);
                        updateModelColumns.add(column);
                    } else {
                        column.setModelColumnId(modelColumnId);
                        saveModelColumns.add(column);
                    }
                });
            } else {
                logger.error("没找到模型，天斧模型id：{}", x.getTfmodelId());
            }
        });
        //删除多余字段
        List<Long> deleteModelColumnIds = new ArrayList<>();
        // Old columns whose id no incoming column reused are deleted, including every column of an
        // old model that was not republished; contains scans a list, so this loop grows with the
        // product of the two column counts.
        for (ModelColumns entry : oldModelColumnsMap.values()) {
            if (!updateModelColumnIds.contains(entry.getModelColumnId())) {
                deleteModelColumnIds.add(entry.getModelColumnId());
            }
        }

        // Deletes run before updates and inserts, and each call is skipped when its list is empty.
        if (HussarUtils.isNotEmpty(deleteModelColumnIds)) {
            modelColumnsService.removeByIds(deleteModelColumnIds);
        }
        if (HussarUtils.isNotEmpty(updateModelColumns)) {
            modelColumnsService.updateBatchById(updateModelColumns);
        }
        if (HussarUtils.isNotEmpty(saveModelColumns)) {
            modelColumnsService.saveBatch(saveModelColumns);
        }

        // Rule reconciliation mirrors the column step but runs after it, so rules can be linked to
        // the modelColumnIds just assigned. Rules are read by the old relatedIds, which matched
        // new models now share.
        List<Long> deleteRuleIds = new ArrayList<>();
        List<Long> updateRuleIds = new ArrayList<>();
        List<ModelColumnsRules> updateRules = new ArrayList<>();
        List<ModelColumnsRules> saveRules = new ArrayList<>();
        //规则表和规则字段表
        List<ModelColumnsRules> modelColumnsRules=rulesService.getRulesByRelatedIdList(oldRelateIds);
        // Old rules keyed by relatedId, ruleType and columnAlias, e.g. 42, "A" and "name" give
        // "42,Aname". Two old rules of one model with the same key make toMap throw
        // IllegalStateException. Old rules are found because relatedIds were carried over.
        Map<String,ModelColumnsRules> rulesMap=modelColumnsRules.stream().collect(Collectors.toMap(m -> m.getRelatedId()+","+m.getRuleType()+m.getColumnAlias(),Function.identity()));
        for (ModelPublishDTO model : modelPublish) {
            if (HussarUtils.isNotEmpty(model.getModelColumnsRules())) {
                // Maps each alias to a column of this model, keeping the first column for a
                // repeated alias; it is used to copy modelColumnId and columnName into the rules.
                Map<String, ModelColumns> alias2Column = model.getModelColumns().stream().collect(Collectors.toMap(ModelColumns::getColumnAlias, x -> x, (k1, k2) -> k1));
                ModelRelationship newModel = tfModel2NewModel.get(model.getTfmodelId());
                model.getModelColumnsRules().forEach(x -> {
                    // A rule with the same relatedId, ruleType and columnAlias as an old rule
                    // takes over that rule's ruleId and is updated; any other rule keeps this new
                    // id and is inserted.
                    Long ruleId= EngineUtil.getId();
                    //如果存在该规则
                    if(rulesMap.containsKey(newModel.getRelatedId()+","+x.getRuleType()+x.getColumnAlias())){
                        ruleId=rulesMap.get(newModel.getRelatedId()+","+x.getRuleType()+x.getColumnAlias()).getRuleId();
                        x.setRuleId(ruleId);
                        updateRuleIds.add(ruleId);
                        updateRules.add(x);
                    }else{
                        x.setRuleId(ruleId);
                        saveRules.add(x);
                    }
                    // relatedId and tfmodelId are filled only when the rule arrives without them,
                    // so values set by the caller are kept; the lookup key above uses the model's
                    // relatedId either way.
                    if (x.getRelatedId() == null) {
                        x.setRelatedId(newModel.getRelatedId());
                    }
                    if(HussarUtils.isBlank(x.getTfmodelId())){
                        x.setTfmodelId(newModel.getTfmodelId());
                    }
                    // A rule whose alias names no column of this model keeps the modelColumnId and
                    // columnName it arrived with.
                    if (HussarUtils.isNotBlank(x.getColumnAlias())) {
                        if (alias2Column.containsKey(x.getColumnAlias())) {
                            x.setModelColumnId(alias2Column.get(x.getColumnAlias()).getModelColumnId());
                            x.setColumnName(alias2Column.get(x.getColumnAlias()).getColumnName());
                        }
                    }
                });
            }
        }
        //删除多余规则
        for (ModelColumnsRules rule : rulesMap.values()) {
            // Old rules that were not reused are deleted, including every rule of an old model
            // that was not republished.
            if (!updateRuleIds.contains(rule.getRuleId())) {
                deleteRuleIds.add(rule.getRuleId());
            }
        }
        if (HussarUtils.isNotEmpty(deleteRuleIds)) {
            rulesService.removeByIds(deleteRuleIds);
        }
        if (HussarUtils.isNotEmpty(updateRules)) {
            rulesService.updateBatchById(updateRules);
        }
        if (HussarUtils.isNotEmpty(saveRules)) {
            rulesService.saveBatch(saveRules);
        }
        // Returns the rows read before the republish, not the saved DTOs.
        return oldModels;
    }

    /**
     * Deletes only the relationship rows. It returns the old columns keyed by relatedId and
     * columnId ("42,7"), keeping the first on duplicates, so callers can reuse their
     * modelColumnIds; the columns themselves are left in place.
     */
    private Map<String, ModelColumns> deleteOldModels(List<ModelRelationship> oldModels) {
        if (HussarUtils.isEmpty(oldModels)) {
            return new HashMap<>();
        }
        // Null relatedIds are dropped, so removeByIds and the column query receive only real ids.
        List<Long> ids = oldModels.stream().map(ModelRelationship::getRelatedId).filter(Objects::nonNull).collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(ids)) {
            removeByIds(ids);
            return modelColumnsService.getModelColumns(ids).stream().collect(Collectors.toMap(x -> x.getRelatedId() + "," + x.getColumnId(), Function.identity(), (k1, k2) -> k1));
        }
        return new HashMap<>();
    }

    /**
     * Gives each incoming model that shares a tfmodelId with an old model the old relatedId, and
     * rewrites the incoming id inside every incoming parentPath that contains it as text. Example:
     * incoming id 900 matched to old id 42 turns a child path "0,900" into "0,42". Children are
     * found with the incoming id before that id is overwritten, so the order of the last two steps
     * matters. Old models with a repeated tfmodelId make toMap throw IllegalStateException.
     */
    private void updateNewModels(List<ModelPublishDTO> newModels, List<ModelRelationship> oldModels) {
        if (HussarUtils.isEmpty(newModels) || HussarUtils.isEmpty(oldModels)) {
            return;
        }
        Map<String, ModelRelationship> tfmodelId2OldModel = oldModels.stream().collect(Collectors.toMap(ModelRelationship::getTfmodelId, Function.identity()));
        newModels.forEach(newModel -> {
            if (tfmodelId2OldModel.containsKey(newModel.getTfmodelId())) {
                // 将保持新模型的id与旧模型的id一致
                Long oldRelatedId = tfmodelId2OldModel.get(newModel.getTfmodelId()).getRelatedId();
                List<ModelRelationship> children = newModels.stream().filter(x-> x.getParentPath().contains(newModel.getRelatedId().toString())).collect(Collectors.toList());
                if (HussarUtils.isNotEmpty(children)) {
                    children.forEach(child -> child.setParentPath(child.getParentPath().replace(newModel.getRelatedId().toString(), oldRelatedId.toString())));
                }
                newModel.setRelatedId(oldRelatedId);
            }
        });
    }

    /**
     * Root rows are the rows whose parentPath equals ROOT_PARENT_ID.
     */
    @Override
    public List<ModelRelationship> getAllRootNodes() {
        return this.list(Wrappers.lambdaQuery(ModelRelationship.class)
                .eq(ModelRelationship::getParentPath, ModelParamAssembler.ROOT_PARENT_ID));
    }

    /**
     * Counts links between two tables. Rows for the given tableIds are split into rows of the left
     * table and the rest. A right row counts when its parentId is the relatedId of some left row
     * and its relation equals the requested one. Example: left relatedIds 10 and 11, and right
     * rows with parentIds 10, 12 and 11 and the requested relation, give 2. An empty side or a
     * null requested relation gives 0.
     */
    @Override
    public Integer getRefCountsByTableRelation(TableRelation tableRelation) {
        List<Long> tableIds = tableRelation.getTableIds();
        List<ModelRelationship> list = this.list(Wrappers.lambdaQuery(ModelRelationship.class).in(ModelRelationship::getTableId, tableIds));
        Map<Boolean, List<ModelRelationship>> tableIdGroup = list.stream()
                .collect(Collectors.groupingBy(x -> x.getTableId().equals(tableRelation.getLeftTableId())));
        if (HussarUtils.isEmpty(tableIdGroup.get(true)) || HussarUtils.isEmpty(tableIdGroup.get(false))) {
            return 0;
        }
        List<Long> leftRelatedIds = tableIdGroup.get(true).stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        Integer count = 0;
        for (ModelRelationship right : tableIdGroup.get(false)) {
            if (leftRelatedIds.contains(right.getParentId()) &&
                    tableRelation.getRelation() != null &&
                    tableRelation.getRelation().equals(right.getRelation())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns one tableId per matching row, so a table used by several models appears several
     * times; empty input gives an empty list without a query.
     */
    @Override
    public List<Long> getExistTableIds(List<Long> tableIds) {
        if (HussarUtils.isEmpty(tableIds)) {
            return new ArrayList<>();
        }
        List<ModelRelationship> models = this.list(Wrappers.lambdaQuery(ModelRelationship.class).in(ModelRelationship::getTableId, tableIds));
        if (HussarUtils.isNotEmpty(models)) {
            return models.stream().map(ModelRelationship::getTableId).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * When several rows share the tfmodelId, the relatedId of the first returned row wins; when
     * none is found, a HussarException is thrown.
     */
    @Override
    public Long getModelId(String tfModelId) {
        List<ModelRelationship> list = this.list(Wrappers.lambdaQuery(ModelRelationship.class).eq(ModelRelationship::getTfmodelId, tfModelId));
        if (list.size() == 0) {
            throw new HussarException("没有在模型关系表中找到对应的天斧模型");
        }
        return list.get(0).getRelatedId();
    }

    /**
     * Deletes the relationship rows of the tree that getModelsByTfmodelId finds and returns them,
     * leaving columns and rules in place; an unknown tfmodelId deletes nothing.
     */
    @Override
    public List<ModelRelationship> deleteRelations(String tfModelId) {
        List<ModelRelationship> deletes = getModelsByTfmodelId(tfModelId);
        if (HussarUtils.isNotEmpty(deletes) ) {
            removeByIds(deletes.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList()));
        }
        return deletes;
    }

    /**
     * Finds the master row by tfmodelId, then reads it together with every row whose parentPath
     * starts with "0," followed by its relatedId; for relatedId 42 the prefix is "0,42". A null id
     * or a missing master gives an empty list.
     */
    @Override
    public List<ModelRelationship> getModelsByTfmodelId(String tfModelId) {
        if (tfModelId == null) {
            return new ArrayList<>();
        }
        ModelRelationship master = this.getOne(Wrappers.lambdaQuery(ModelRelationship.class).eq(ModelRelationship::getTfmodelId, tfModelId));
        if (master != null) {
            return this.list(Wrappers.lambdaQuery(ModelRelationship.class)
                    .eq(ModelRelationship::getRelatedId, master.getRelatedId())
                    .or()
                    .likeRight(ModelRelationship::getParentPath, "0," + master.getRelatedId()));
        }
        return new ArrayList<>();
    }

    /**
     * Loads the same rows as the "ms" part of getModelStructure, copies each row into a ModelInfo
     * and gives it the columns whose relatedId equals its own. The columns are fetched once and
     * then filtered for each model. A null or zero relatedId gives an empty list.
     */
    @Override
    public List<ModelInfo> getModelInfos(Long relatedId) {
        if (relatedId != null && relatedId != 0L) {
            List<ModelRelationship> list = this.list(Wrappers.lambdaQuery(ModelRelationship.class).like(ModelRelationship::getParentPath, relatedId)
                    .or().eq(ModelRelationship::getRelatedId, relatedId));
            if (HussarUtils.isEmpty(list)) {
                return new ArrayList<>();
            }
            List<Long> relatedIds = list.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
            List<ModelColumns> modelColumns = modelColumnsService.getModelColumns(relatedIds);
            List<ModelInfo> modelInfos = BeanUtil.copyToList(list,ModelInfo.class);
            modelInfos.forEach( x -> x.setModelColumns(modelColumns.stream().filter(y-> x.getRelatedId().equals(y.getRelatedId())).collect(Collectors.toList())));
            return modelInfos;
        }
        return new ArrayList<>();
    }

    /**
     * Writes edited models back by primary key: first the relationship fields copied from each
     * ModelInfo, then all their columns gathered into one batch. Models without columns add
     * nothing to that batch.
     */
    @Override
    public void updateModelInfos(List<ModelInfo> modelInfos) {
        if (HussarUtils.isEmpty(modelInfos)) {
            return;
        }
        List<ModelRelationship> modelRelationships = BeanUtil.copyToList(modelInfos, ModelRelationship.class);
        updateBatchById(modelRelationships);
        List<ModelColumns> modelColumns = new ArrayList<>();
        modelInfos.forEach(x -> {
            if (HussarUtils.isNotEmpty(x.getModelColumns())) {
                modelColumns.addAll(x.getModelColumns());
            }
        });
        modelColumnsService.updateBatchById(modelColumns);
    }

}
