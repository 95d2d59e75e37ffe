/*
 * Validates, saves and deletes data models made of linked table nodes, and builds the table
 * mapping tree that callers read. save and delete clear two cache entries per node, one under
 * MODEL_CACHE by related id and one under TF_MODEL_CACHE by tf model id, so the next
 * getModelTableMapping call rebuilds from stored data. getModelTableMapping(Long) loads the stored
 * model structure and gets either a join tree or a single table. It then walks the table tree and
 * the model tree together through mapping, setColumns and setRules before caching the result. The
 * tf-id overload, the all-roots variant, save and both batch update methods all reach the mapping
 * through that method.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.impl;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.google.common.collect.ImmutableList;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.MetadataColumnDto;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataColumnService;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.choreo.api.service.ApiNamingService;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.model.ModelRelationshipDto;
import com.garnedor.hussar.support.engine.api.model.NodeBusiness;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.engine.api.service.NodeBusinessService;
import com.garnedor.hussar.support.engine.core.enums.NodeTypeEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.IEnginePluginModelApp;
import com.garnedor.hussar.support.engine.plugin.model.application.IModelResultMapService;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelTableAssembler;
import com.garnedor.hussar.support.engine.plugin.model.dto.ModelStructure;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.engine.plugin.model.exception.ModelTableMappingException;
import com.garnedor.hussar.support.engine.plugin.model.exception.PluginModelValidateException;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsRulesService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelSerialNumService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelTitleService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipJoinService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模型应用服务接口实现
 */
@Service
@HussarTokenDs
public class EnginePluginModelApp implements IEnginePluginModelApp {

    /**
     * Key prefixes for cached ModelTableMappingDTO objects: a node with related id 12 and tf model
     * id "m1" is cached under "engine:model:12" and "engine:tf:model:m1", and evictCaches drops
     * both keys.
     */
    private static final String MODEL_CACHE = "engine:model:";
    private static final String TF_MODEL_CACHE = "engine:tf:model:";

    private static final Logger logger = LoggerFactory.getLogger(EnginePluginModelApp.class);
    @Autowired
    private RelationshipJoinService relationshipJoinService;
    @Autowired
    private ModelRelationshipService modelRelationshipService;
    @Autowired
    private MetadataColumnService metadataColumnService;
    @Autowired
    private MetadataTableService metadataTableService;
    @Autowired
    private ModelColumnsService modelColumnsService;
    @Autowired
    private ModelColumnsRulesService rulesService;
    @Autowired
    private IModelResultMapService modelResultMapService;
    @Resource
    private NodeBusinessService nodeBusinessService;
    @Resource
    private ApiNamingService apiNamingService;

    @Autowired
    private ModelSerialNumService modelSerialNumService;

    @Autowired
    private ModelTitleService modelTitleService;


    /**
     * Validation runs before anything is written, so a rejected request stores nothing. Caches are
     * evicted using the ids in the new publish list, and this happens before the root lookup
     * below; otherwise getModelTableMapping(String) could hand back the mapping cached before this
     * save.
     */
    @Override
    @DSTransactional
    public void save(List<ModelPublishDTO> modelPublish) {
        validate(modelPublish);
        List<ModelRelationship> oldModels = modelRelationshipService.batchSaveModels(modelPublish);
        evictCaches(modelPublish);
        // Join rows are written only for a publish with more than one node, passing the new nodes
        // together with the related ids of the list batchSaveModels returned.
        if (modelPublish.size() > 1){
            List<Long> oldModelIds = oldModels.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
            relationshipJoinService.modelPublishSave(modelPublish, oldModelIds);
        }
        // 获取主模型
        Optional<ModelPublishDTO> root = modelPublish.stream().filter(x -> ModelParamAssembler.ROOT_PARENT_ID.equals(x.getParentPath())).findFirst();
        // The root is the node whose parentPath equals ROOT_PARENT_ID, with the constant on the
        // left so a null parentPath simply fails to match; with no root the result map is not
        // touched, otherwise it is cleaned and recreated from the freshly built mapping.
        root.ifPresent(modelPublishDTO -> {
            ModelTableMappingDTO modelTableMapping = getModelTableMapping(modelPublishDTO.getTfmodelId());
            modelResultMapService.cleanResultMap(modelTableMapping);
            modelResultMapService.createResultMap(modelTableMapping);
        });
    }

    /**
     * 根据模型删除模型
     *
     * @param tfModelId 模型id
     */
    @DSTransactional
    public void delete(String tfModelId) {
        // deleteRelations returns the nodes it removed, and every later step keys off their table
        // ids and related ids, so an empty result ends the method right after logging.
        List<ModelRelationship> deleteModels = modelRelationshipService.deleteRelations(tfModelId);
        if (HussarUtils.isEmpty(deleteModels)){
            logger.error("删除时没有找到对应模型，天斧模型ID：{}", tfModelId);
            return;
        }
        evictCaches(deleteModels);
        metadataTableService.deleteByTableIds(deleteModels.stream().map(ModelRelationship::getTableId).collect(Collectors.toList()), modelRelationshipService::getExistTableIds);
        List<Long> relatedIds = deleteModels.stream().map(ModelRelationship::getRelatedId).collect(Collectors.toList());
        // Columns, rules and join rows are all removed with the same related id list taken from
        // the deleted nodes.
        modelColumnsService.deleteByRelatedIds(relatedIds);
        rulesService.deleteByRelatedIds(relatedIds);
        relationshipJoinService.deleteByRelatedIds(relatedIds);
        // 1. 删除关联logic信息
        // 2. 删除关联路由信息
        Optional<ModelRelationship> rootId = deleteModels.stream().filter(x -> x.getParentPath().equals(ModelParamAssembler.ROOT_PARENT_ID)).findFirst();
        // Only the root node's related id is used for node business records; the node names that
        // deletion returns feed the API naming deletion, so these two calls must stay in this
        // order.
        if (rootId.isPresent()){
            List<NodeBusiness> nodeList = nodeBusinessService.deleteByModelId(rootId.get().getRelatedId());
            if (HussarUtils.isNotEmpty(nodeList)){
                apiNamingService.deleteByServiceName(nodeList.stream().map(NodeBusiness::getNodeName).collect(Collectors.toList()));
            }
        }
    }

    /**
     * Evicts both cached mappings of every given model: by relatedId and by tf model id.
     */
    private void evictCaches(List<? extends ModelRelationship> models) {
        models.forEach(x -> {
            DefaultCacheUtil.evict(MODEL_CACHE + x.getRelatedId());
            DefaultCacheUtil.evict(TF_MODEL_CACHE + x.getTfmodelId());
        });
    }

    /**
     * 保存参数验证， 单表保存和多表保存不一样
     * @param modelPublish 保存参数
     */
    private void validate(List<ModelPublishDTO> modelPublish) {
        // An empty or null list is rejected before size() is read below.
        PluginModelValidateException.throwBy(HussarUtils.isEmpty(modelPublish), "参数不允许为空");
        // 单表保存和多表保存逻辑不一样
        if (modelPublish.size() == 1){
            ModelPublishDTO item = modelPublish.get(0);
            commonValidate(item);
            PluginModelValidateException.throwBy(item.getRelation() != null, "单表保存不允许有表之间的关系");
            PluginModelValidateException.throwBy(!item.getParentPath().equals(ModelParamAssembler.ROOT_PARENT_ID), "单单表的parentPath默认为0");
            PluginModelValidateException.throwBy(NodeTypeEnum.isMs(item.getType()), "单表的type不得为主子");
            PluginModelValidateException.throwBy(HussarUtils.isNotEmpty(item.getOns()), "单表的关联字段应该为空");
        } else {
            // Tf model ids must be unique across the list: ids A, B, A give a distinct count of 2
            // against a size of 3 and the check throws.
            long count = modelPublish.stream().map(ModelRelationship::getTfmodelId).distinct().count();
            PluginModelValidateException.throwBy(count != modelPublish.size(), "模型id出现重复");

            // tableIds is a set, so two nodes on table 7 count once, and listByIds must return
            // exactly as many rows as there are distinct ids.
            Set<Long> tableIds = modelPublish.stream().map(ModelRelationship::getTableId).collect(Collectors.toSet());
            List<MetadataTable> metadataTables = metadataTableService.listByIds(tableIds);
            PluginModelValidateException.throwBy(metadataTables == null || metadataTables.size() != tableIds.size(), "模型的tableId在元数据表中没有找到");
            List<MetadataColumn> metadataColumns = metadataColumnService.listByTableIds(new ArrayList<>(tableIds));
            // Lookup of every column id on the referenced tables, used for model columns and join
            // columns alike; Collectors.toMap throws IllegalStateException if a column id appears
            // twice.
            Map<Long, Boolean> columnIdMap = metadataColumns.stream().collect(Collectors.toMap(MetadataColumn::getColumnId, x -> true));

            // relatedId is what a child's getParentId is checked against, so every node must carry
            // one; a repeated relatedId makes the toMap below throw IllegalStateException.
            PluginModelValidateException.throwBy(modelPublish.stream().anyMatch(x -> x.getRelatedId() == null), "主子模型关系的relatedId不得为空");
            Map<Long, ModelPublishDTO> id2ModelPublish = modelPublish.stream().collect(Collectors.toMap(ModelRelationship::getRelatedId, x -> x));

            // 子模型验证
            modelPublish.forEach(x -> {
                commonValidate(x);

                List<ModelColumns> modelColumns = x.getModelColumns();
                // 列验证
                modelColumns.forEach(y -> PluginModelValidateException.throwBy(!columnIdMap.containsKey(y.getColumnId()), "模型列在元数据中未找到"));
                // Both sides of every join pair must be columns of the referenced tables.
                if (HussarUtils.isNotEmpty(x.getOns())){
                    x.getOns().forEach(z -> PluginModelValidateException.throwBy((!columnIdMap.containsKey(z.getLeftColumnId()) || !columnIdMap.containsKey(z.getRightColumnId())), "模型关联列在元数据中未找到"));
                }

                // The root needs an isMs type and no join columns; the duplicate alias check below
                // applies only to children.
                if (x.getParentPath().equals(ModelParamAssembler.ROOT_PARENT_ID)){
                    PluginModelValidateException.throwBy(!NodeTypeEnum.isMs(x.getType()), "主子模型的type应为主子类型或sql模型");
                    // 主模型不验证
                    PluginModelValidateException.throwBy(HussarUtils.isNotEmpty(x.getOns()), "主模型不应该有关联字段");
                } else {
                    // A child needs a relation, join columns, an isMs type, a param name and a
                    // parentId equal to the relatedId of some node in this same list.
                    PluginModelValidateException.throwBy(x.getRelation() == null, "子模型的relation字段不得为空");
                    PluginModelValidateException.throwBy(HussarUtils.isEmpty(x.getOns()), "子模型的关联字段不得为空");
                    PluginModelValidateException.throwBy(!NodeTypeEnum.isMs(x.getType()), "主子模型的type应为主子类型");
                    PluginModelValidateException.throwBy(HussarUtils.isBlank(x.getParamName()), "子模型的paramName不得为空");
                    PluginModelValidateException.throwBy(!id2ModelPublish.containsKey(x.getParentId()), "子模型的父路径有误");
                    // Aliases must be unique within one child: aliases name, code, name give 2
                    // distinct out of 3 and the check throws.
                    long aliasCount = modelColumns.stream().map(ModelColumns::getColumnAlias).distinct().count();
                    PluginModelValidateException.throwBy(aliasCount != modelColumns.size(), "模型字段名出现重复");
                }
            });

        }
    }

    /**
     * Required fields shared by single and multi-node publishes: parentPath, at least one model
     * column, type, tf model id and table id.
     */
    private void commonValidate(ModelPublishDTO modelPublish) {
        PluginModelValidateException.throwBy(HussarUtils.isBlank(modelPublish.getParentPath()), "parentPath不得为空");
        PluginModelValidateException.throwBy(HussarUtils.isEmpty(modelPublish.getModelColumns()), "模型的字段不得为空");
        PluginModelValidateException.throwBy(HussarUtils.isBlank(modelPublish.getType()), "type字段不得为空");
        PluginModelValidateException.throwBy(HussarUtils.isBlank(modelPublish.getTfmodelId()), "天斧模型id不得为空");
        PluginModelValidateException.throwBy(modelPublish.getTableId() == null, "表id不得为空");
    }

    /**
     * 获取真实模型ID
     *
     * @param tfModelId 模型id
     * @return 模型id
     */
    public Long getModelId(String tfModelId) {
        return modelRelationshipService.getModelId(tfModelId);
    }

    /**
     * 保存模型并获取以前的表和表关系
     */
    private List<TableRelation> saveAndGetDropTableRelations(List<ModelPublishDTO> modelPublish) {
        // When batchSaveModels returns earlier nodes, their caches are evicted and the
        // parent-to-child table relations they held but the new nodes no longer hold are returned;
        // when it returns nothing the result is an empty list.
        List<ModelRelationship> oldModels = modelRelationshipService.batchSaveModels(modelPublish);
        if (HussarUtils.isNotEmpty(oldModels)){
            evictCaches(oldModels);
            // The DTOs are copied to plain ModelRelationship objects so the new and old lists both
            // go through list2Relation the same way.
            List<ModelRelationship> newModels = BeanUtil.copyToList(modelPublish, ModelRelationship.class);
            return getDropRelations(newModels, oldModels);
        }

        return new ArrayList<>();
    }

    /**
     * 获取已经删除的关系
     */
    private List<TableRelation> getDropRelations(List<ModelRelationship> newRelationships, List<ModelRelationship> oldRelationships) {
        // Both lists become parent table, child table and relation triples, and an old triple is
        // kept only when no new triple has the same three values; old 7→8 X and 7→9 X against new
        // 7→8 X leave just 7→9 X.
        List<TableRelation> news = list2Relation(newRelationships);
        List<TableRelation> olds = list2Relation(oldRelationships);
        return olds.stream().filter(x -> !hasOldRelation(x, news)).collect(Collectors.toList());
    }

    /**
     * 判断以前关系是否在现在的关系中被使用
     */
    private boolean hasOldRelation(TableRelation old, List<TableRelation> news) {
        for (TableRelation x : news) {
            // Table ids are compared with Objects.equals, so two null ids count as equal, while
            // the relation is compared by calling equals on the new triple's value.
            if (Objects.equals(x.getLeftTableId(), old.getLeftTableId())
                    && Objects.equals(x.getRightTableId(), old.getRightTableId())
                    && x.getRelation().equals(old.getRelation())){
                return true;
            }
        }
        return false;
    }

    /**
     * 模型关系转表关系
     */
    private List<TableRelation> list2Relation(List<ModelRelationship> relationships) {
        // Empty input gives an empty list. Root nodes add no relation; each other node adds one
        // from its parent's table to its own, finding the parent by getParentId within the same
        // list and carrying the child's relation and related id.
        if (HussarUtils.isEmpty(relationships)){
            return new ArrayList<>();
        }
        Map<Long, ModelRelationship> relatedId2Item = relationships.stream().collect(Collectors.toMap(ModelRelationship::getRelatedId, x -> x));
        List<TableRelation> relations = new ArrayList<>();
        relationships.forEach(x -> {
            if (ModelParamAssembler.ROOT_PARENT_ID.equals(x.getParentPath())){
                return;
            }
            ModelRelationship parent = relatedId2Item.get(x.getParentId());
            relations.add(new TableRelation(parent.getTableId(), x.getTableId(), x.getRelation(), x.getRelatedId()));
        });
        return relations;
    }

    /**
     * 根据 relatedId 获取映射关系，内部服务调用
     */
    @Override
    public ModelTableMappingDTO getModelTableMapping(Long relatedId){

        // A cached mapping under MODEL_CACHE plus the related id is returned without touching the
        // database.
        ModelTableMappingDTO result = (ModelTableMappingDTO)DefaultCacheUtil.get(MODEL_CACHE + relatedId);
        if (HussarUtils.isNotEmpty(result)){
            return result;
        }

        ModelStructure modelStructure = modelRelationshipService.getModelStructure(relatedId);
        ModelTableMappingException.throwBy(modelStructure == null, "没有找到模型");
        // A node with children is a master-child model, and its mapping is built from the join
        // tree of its table relations, rooted at the structure's table; a node without children
        // maps the single metadata table.
        if (HussarUtils.isNotEmpty(modelStructure.getChildren())){
            // 主子结构
            List<RelationshipJoinDto> relationJoins = relationshipJoinService.getRelationJoins(modelStructure.getTableRelation());
            result = ModelTableAssembler.toModelTableMappingDTO(modelStructure.getTableId(), relationJoins);
        } else {
            // 单表结构
            MetadataTable table = metadataTableService.getById(modelStructure.getTableId());
            result = ModelTableMappingDTO.create(table);
        }

        // mapping walks this table tree alongside the model structure, starting with no parent,
        // fills in ids, columns and rules, and throws ModelTableMappingException where the two
        // trees don't line up.
        mapping(result, modelStructure, null, null);

        // The stored root node's type is pushed down to every slave table before the finished tree
        // is cached with an expiry argument of 3600.
        ModelRelationship modelRelationship = modelRelationshipService.getById(relatedId);
        setModelType(result, modelRelationship.getType());
        DefaultCacheUtil.put(MODEL_CACHE + relatedId, result, 3600L);
        return result;
    }

    /**
     * 设置模型类型， 为每一个主子模型的类型设置为和parent相同
     * @param result 模型
     * @param type parent 类型
     */
    private void setModelType(ModelTableMappingDTO result, String type) {
        // The recursion follows the slave tree to any depth: a chain root, A, B ends with the
        // root's type on all three.
        result.setModelType(type);
        if (HussarUtils.isNotEmpty(result.getSlaveTables())){
            for (ModelTableMappingDTO slaveTable : result.getSlaveTables()) {
                setModelType(slaveTable, type);
            }
        }
    }

    /**
     * 根据天斧模型ID获取表映射关系
     */
    public ModelTableMappingDTO getModelTableMapping(String tfModelId) {
        // Tf-id lookups have their own cache. A miss resolves the related id and goes through the
        // related-id path, which fills its own cache, so one miss can write both keys; an unknown
        // tf model id returns null and caches nothing.
        ModelTableMappingDTO result = (ModelTableMappingDTO)DefaultCacheUtil.get(TF_MODEL_CACHE + tfModelId);
        if (HussarUtils.isNotEmpty(result)){
            return result;
        }
        ModelRelationship modelRelationship = modelRelationshipService.getModelRelationship(tfModelId);
        if (HussarUtils.isEmpty(modelRelationship)){
            return null;
        }
        result = getModelTableMapping(modelRelationship.getRelatedId());
        DefaultCacheUtil.put(TF_MODEL_CACHE + tfModelId, result, 3600L);
        return result;
    }

    /**
     * 根据天斧模型ID获取模型
     * @param tfModelId 天斧模型ID
     * @return 模型
     */
    public ModelRelationshipDto getModelByTfModelId(String tfModelId) {
        // Returns null for an unknown tf model id; otherwise the node is copied to a DTO and its
        // model columns are loaded for its one related id.
        ModelRelationship modelRelationship = modelRelationshipService.getModelRelationship(tfModelId);
        if (modelRelationship == null){
            return null;
        }
        ModelRelationshipDto result = BeanUtil.copy(modelRelationship, ModelRelationshipDto.class);
        List<ModelColumns> modelColumns = modelColumnsService.getModelColumns(ImmutableList.of(result.getRelatedId()));
        result.setModelColumns(modelColumns);
        return result;
    }

    /**
     * 根据天斧模型ID获取模型
     *
     * @param tfModelIds 天斧模型ID列表
     * @return 模型列表
     */
    @Override
    public List<ModelRelationshipDto> getModelsByTfModelIds(List<String> tfModelIds) {
        // Unlike getModelByTfModelId, these copies carry no model columns; one DTO is made for
        // each relationship the lookup returns.
        List<ModelRelationship> relationshipList = modelRelationshipService.getModelRelationships(tfModelIds);
        List<ModelRelationshipDto> resultList = new ArrayList<>();
        relationshipList.forEach(r -> resultList.add(BeanUtil.copy(r, ModelRelationshipDto.class)));
        return resultList;
    }

    public int batchUpdateSerialNum(String tfModelId){
        // An unknown tf model id, or a model with no serial number rule, gives 0; only the first
        // rule from getAllSerialRule is used, together with the root table's pool name and
        // columns.
        ModelTableMappingDTO model = this.getModelTableMapping(tfModelId);
        if (model == null){
            return 0;
        }

        List<ModelColumnsRules> allSerialRule = model.getAllSerialRule();
        if (HussarUtils.isEmpty(allSerialRule)){
            return 0;
        }

        ModelColumnsRules rules = allSerialRule.get(0);
        return modelSerialNumService.batchUpdateSerialNum(model.getPollName(), model.getColumns(), rules);
    }

    @Override
    public int batchUpdateTitle(String tfModelId) throws InterruptedException {
        // Same flow as batchUpdateSerialNum but with the first title rule, and the whole mapping
        // tree is passed rather than only its columns.
        ModelTableMappingDTO model = this.getModelTableMapping(tfModelId);
        if (model == null){
            return 0;
        }

        List<ModelColumnsRules> allTitleRule = model.getAllTitleRule();
        if (HussarUtils.isEmpty(allTitleRule)){
            return 0;
        }

        ModelColumnsRules rules = allTitleRule.get(0);
        return modelTitleService.updateAllTitle(model.getPollName(), model, rules);
    }

    /**
     * 根据天斧模型ID获取表定义
     * @param tfModelId 天斧模型ID
     * @return 表定义
     */
    public TableInfoDto getTableInfoByTfModelId(String tfModelId){
        // Returns null for an unknown tf model id; otherwise it returns the table definition for
        // that node's table id.
        ModelRelationship modelRelationship = modelRelationshipService.getModelRelationship(tfModelId);
        if (HussarUtils.isEmpty(modelRelationship)){
            return null;
        }
        return metadataTableService.getTableInfoByTableId(modelRelationship.getTableId());
    }

    /**
     * 根据天斧模型ID获取表定义
     *
     * @param tfModelIds 天斧模型IDS
     * @return 最小化表定义
     */
    @Override
    public List<TableInfoDto> getTableInfosByTfModelIds(List<String> tfModelIds) {
        // An empty lookup returns null rather than an empty list. Table ids are gathered one per
        // node in lookup order, so two nodes on the same table add its id twice.
        List<ModelRelationship> modelRelationships = modelRelationshipService.getModelRelationships(tfModelIds);
        if (HussarUtils.isEmpty(modelRelationships)) {
            return null;
        }
        List<Long> tableIds = new ArrayList<>();
        modelRelationships.forEach(mr -> tableIds.add(mr.getTableId()));
        return metadataTableService.getTableInfosByTableIds(tableIds);
    }

    /**
     * 获取所有主模型
     */
    @Override
    public List<ModelTableMappingDTO> getModelTableMapping() {
        // Returns an empty list when there are no root nodes; each root goes through
        // getModelTableMapping(Long), so this call also fills the related-id cache for every root.
        List<ModelTableMappingDTO> results = new ArrayList<>();
        List<ModelRelationship> allRootNodes = modelRelationshipService.getAllRootNodes();
        if (HussarUtils.isEmpty(allRootNodes)){
            return results;
        }

        allRootNodes.forEach(root -> results.add(getModelTableMapping(root.getRelatedId())));
        return results;
    }

    /**
     * 处理表和模型映射关系
     */
    private void mapping(ModelTableMappingDTO table, ModelStructure model, ModelTableMappingDTO parentTable, ModelStructure parentModel) {
        // Ids and names are copied onto the table node before setColumns, because setColumns
        // stamps table.getTfModelId on each column. This node's columns are also set before its
        // slaves recurse, because a slave's setColumns reads the parent table's columns.
        if (isMatching(table, model)){
            table.setRelation(model.getRelation());
            table.setParamName(model.getParamName());
            table.setRelatedId(model.getRelatedId());
            table.setParentPath(model.getParentPath());
            table.setTfModelId(model.getTfmodelId());

            setColumns(table, model, parentTable, parentModel);
            setRules(table);
            if (HussarUtils.isNotEmpty(table.getSlaveTables())){
                // Each slave table is paired with the first child on the same table id that no
                // earlier slave took. A slave table with no such child passes null, which fails
                // isMatching and throws.
                List<ModelStructure> children = new ArrayList<>(model.getChildren());
                table.getSlaveTables().forEach(tItem -> {
                    // Slaves on tables 7, 7, 9 and children on 7, 9, 7 pair as first slave with
                    // first child, second slave with third child, and third slave with second
                    // child.
                    ModelStructure child = children.stream().filter(mItem -> mItem.getTableId().equals(tItem.getTableId())).findFirst().orElse(null);
                    // Removing null from an ArrayList that holds no null changes nothing, so an
                    // unmatched slave leaves the remaining children untouched.
                    children.remove(child);
                    mapping(tItem, child, table, model);
                });
            }
        } else {
            throw new ModelTableMappingException("模型结构和表结构不匹配");
        }
    }

    /**
     * 判断模型和表结构是否一致
     */
    private boolean isMatching(ModelTableMappingDTO table, ModelStructure model) {
        // Only this level is compared here, by table id and by slave count against child count;
        // each pair below is checked when mapping recurses into it.
        return table != null
                && model != null
                && table.getTableId().equals(model.getTableId())
                && table.getSlaveTables().size() == model.getChildren().size();
    }

    /**
     * 往表模型设置,规则
     */
    private void setRules(ModelTableMappingDTO table) {
        // Rules are set only when some exist for this node's related id; otherwise the table's
        // rules are left as they were.
        List<ModelColumnsRules> rules = rulesService.getRulesByRelatedId(table.getRelatedId());
        if (HussarUtils.isNotEmpty(rules)){
            table.setRules(rules);
        }
    }

    /**
     * 往表模型设置，列
     */
    private void setColumns(ModelTableMappingDTO table, ModelStructure model, ModelTableMappingDTO parentTable, ModelStructure parentModel) {
        // Only metadata columns that appear among the model's columns are kept, in metadata order,
        // taking alias, model column id and tf model id from the model: table columns 1, 2, 3 with
        // model columns 3 and 1 give 1 then 3. A repeated model column id keeps its first entry.
        List<MetadataColumnDto> columns = metadataColumnService.listColumnDtoByTableId(table.getTableId());
        List<ModelColumnDto> modelColumnDtos = new ArrayList<>();
        Map<Long, ModelColumns> columnId2ModelColumnRight = model.getColumns().stream().collect(Collectors.toMap(ModelColumns::getColumnId, x -> x, (k1, k2) -> k1));
        columns.forEach(column -> {
            if (columnId2ModelColumnRight.containsKey(column.getColumnId())) {
                ModelColumnDto modelColumnDto = BeanUtil.copy(column, ModelColumnDto.class);
                modelColumnDto.setColumnAlias(columnId2ModelColumnRight.get(column.getColumnId()).getColumnAlias());
                modelColumnDto.setModelColumnId(columnId2ModelColumnRight.get(column.getColumnId()).getModelColumnId());
                modelColumnDto.setTfModelId(table.getTfModelId());
                modelColumnDtos.add(modelColumnDto);
            }
        });
        table.setColumns(modelColumnDtos);

        // Only slave tables have a parent. A join pair gets column objects only when its left id
        // is among the parent's kept columns and its right id is among this table's kept columns;
        // pairs naming a dropped column get none.
        if (parentTable != null && parentModel != null) {
            List<RelationshipOnDto> columnOns = table.getColumnOns();
            Map<Long, ModelColumnDto> columnId2TableColumnRight = table.getColumns().stream().collect(Collectors.toMap(MetadataColumn::getColumnId, x -> x, (k1, k2) -> k1));
            Map<Long, ModelColumnDto> columnId2TableColumnLeft = parentTable.getColumns().stream().collect(Collectors.toMap(MetadataColumn::getColumnId, x -> x, (k1, k2) -> k1));
            Map<Long, ModelColumns> columnId2ModelColumnLeft = parentModel.getColumns().stream().collect(Collectors.toMap(ModelColumns::getColumnId, x -> x, (k1, k2) -> k1));

            columnOns.forEach(columnOn -> {
                if (columnId2TableColumnLeft.containsKey(columnOn.getLeftColumnId()) && columnId2TableColumnRight.containsKey(columnOn.getRightColumnId())) {
                    ModelColumnDto leftColumn = columnId2TableColumnLeft.get(columnOn.getLeftColumnId());
                    ModelColumnDto rightColumn = columnId2TableColumnRight.get(columnOn.getRightColumnId());
                    // Aliases are set again from the two model nodes only when both ids are in
                    // them. These are the same objects held in the two tables' column lists, so
                    // those lists show the same alias.
                    if (columnId2ModelColumnLeft.containsKey(columnOn.getLeftColumnId()) && columnId2ModelColumnRight.containsKey(columnOn.getRightColumnId())) {
                        leftColumn.setColumnAlias(columnId2ModelColumnLeft.get(columnOn.getLeftColumnId()).getColumnAlias());
                        rightColumn.setColumnAlias(columnId2ModelColumnRight.get(columnOn.getRightColumnId()).getColumnAlias());
                    }
                    columnOn.setLeftColumn(leftColumn);
                    columnOn.setRightColumn(rightColumn);
                }
            });
        }
    }

}
