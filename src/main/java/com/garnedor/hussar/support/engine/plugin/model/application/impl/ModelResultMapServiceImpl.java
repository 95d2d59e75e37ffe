/*
 * Builds MyBatis ResultMaps from a tree of table mappings and registers them, through
 * metadataService, in the Configuration of the injected SqlSessionFactory, or removes them again.
 * Each table's own columns go into "single.<relatedId>". A table with slaves also gets
 * "ms.<relatedId>", which combines the master's mappings, the columns of one-to-one slaves inlined
 * recursively, and one nested List mapping per one-to-many slave. For each one-to-many slave,
 * createResultMap recurses into the slave. cleanResultMap walks the tree with the same rules, so
 * it removes the same ids.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.impl;

import com.garnedor.hussar.datasource.manager.api.service.HussarMetadataService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.plugin.model.application.IModelResultMapService;
import com.garnedor.hussar.support.engine.plugin.model.util.ModelResultMapUtil;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p><b>概述:</b></p>
 * 1.保存并提供resultMap
 * <p><b>使用方式：</b></p>
 * 2.调用方法，生成或清除resultMap
 */
@Service
public class ModelResultMapServiceImpl implements IModelResultMapService {
    private static final Logger logger = LoggerFactory.getLogger(ModelResultMapServiceImpl.class);

    /**
     * Supplies the Configuration in which maps are built, registered and looked up with
     * hasResultMap.
     */
    @Resource
    public SqlSessionFactory sqlSessionFactory;
    @Resource
    public HussarMetadataService metadataService;

    @Override
    public void createResultMap(ModelTableMappingDTO modelTableMapping) {
        // Every exception is logged and swallowed, including a missing one-to-many paramName. Maps
        // registered before the failure are removed again.
        try {
            // 若表没有子表，则直接生成单表resultMap
            Boolean hasJoin = HussarUtils.isNotEmpty(modelTableMapping.getSlaveTables());
            // Only "single.<relatedId>" is registered, with the table treated as master.
            if (!hasJoin) {
                generateSingleTableResultMappings(modelTableMapping, true);
            } else {
                // 联表resultMap, 必须先生成子表resultMap并注册，再生成主表resultMap
                String msResultMapId = String.format("ms.%s", modelTableMapping.getRelatedId());
                // Along the way this also registers "single.<id>" for the master and for every
                // one-to-one slave in the tree.
                List<ResultMapping> resultMappings =
                        generateMsTableResultMappings(modelTableMapping, true);

                // 根据getResultMappings生成主表resultMap
                ResultMap msResultMap = ModelResultMapUtil.getResultMap(msResultMapId, resultMappings, getConfiguration());
                // 获取并注册主表resultMap
                metadataService.addResultMap(getConfiguration(), msResultMap);
            }
        } catch (Exception e) {
            logger.error("通过模型和表映射关系生成resultMap失败, tableId = {}, modelId = {}, 异常信息e: {}",
                    modelTableMapping.getTableId(), modelTableMapping.getRelatedId(), e);
            e.printStackTrace();
            cleanResultMap(modelTableMapping);
        }
    }

    /**
     * The choice uses the same slave-table test as createResultMap, so the same DTO removes the
     * ids it created.
     */
    @Override
    public void cleanResultMap(ModelTableMappingDTO modelTableMapping) {
        // 若表没有子表，则直接清除单表resultMap
        Boolean hasJoin = HussarUtils.isNotEmpty(modelTableMapping.getSlaveTables());
        if (!hasJoin) {
            cleanSingleTableResultMap(modelTableMapping);
        } else {
            cleanMsTableResultMap(modelTableMapping);
        }
    }

    /**
     * 联表resultMap生成
     * @param table 表映射信息
     * @return 获取主表的映射
     */
    private List<ResultMapping> generateMsTableResultMappings(ModelTableMappingDTO table, Boolean isMasterTable)
            throws ClassNotFoundException {
        // 获取主表的resultMappings
        List<ResultMapping> resultMappings = this.generateSingleTableResultMappings(table, isMasterTable);
        // For a one-to-one slave without slaves, this returns just its own mappings so the caller
        // can inline them.
        if (HussarUtils.isEmpty(table.getSlaveTables())) {
            return resultMappings;
        }

        // 递归遍历所有从表，生成从表的resultMappings
        for (ModelTableMappingDTO slave : table.getSlaveTables()) {
            // A slave with no relation set is treated as one-to-one.
            ModelRelation relation = slave.getRelation() == null ? ModelRelation.ONE_ONE : slave.getRelation();
            switch (relation) {
                // 一对一，递归处理所有从表的映射
                case ONE_ONE:
                    // Flattening example: master A with one-to-one slave B, which has one-to-one
                    // slave C, gives ms.A the columns of A, B and C, and registers single.A,
                    // single.B and single.C.
                    List<ResultMapping> slaveResultMappings = generateMsTableResultMappings(slave, false);
                    // 添加从表resultMappings到主表中
                    resultMappings.addAll(slaveResultMappings);
                    break;
                // 一对多，获取slave的resultMapId，注册到resultMap中
                case ONE_N:
                    // 如果slave存在子表，id加前缀ms.否则加single.
                    String tableType = HussarUtils.isEmpty(slave.getSlaveTables()) ? "single" : "ms";
                    // The prefix matches the map that createResultMap(slave) registers: a slave
                    // with relatedId 7 and no slaves gives "single.7", and one with slaves gives
                    // "ms.7".
                    String slaveResultMapId = String.format(tableType + ".%s", slave.getRelatedId());
                    // paramName is the property that receives the List of slave rows, so a blank
                    // name is rejected.
                    HussarException.throwBy(HussarUtils.isBlank(slave.getParamName()), "主子一对多关联查询，关联列属性名不能为空");
                    ResultMapping resultMapping =
                            new ResultMapping.Builder(getConfiguration(), slave.getParamName(), null, List.class)
                                    .nestedResultMapId(slaveResultMapId).build();
                    // The nested map referenced by slaveResultMapId is registered right after, by
                    // createResultMap(slave); if that failed, this table's map is not built.
                    resultMappings.add(resultMapping);
                    // 注册从表的resultMap定义
                    createResultMap(slave);
                    // createResultMap(slave) swallows its own errors, so this check is what turns
                    // a slave failure into an exception. That exception reaches the outermost
                    // createResultMap's catch, which cleans up the whole tree.
                    HussarException.throwBy(!getConfiguration().hasResultMap(slaveResultMapId), "从表resultMap生成失败: " + slaveResultMapId);
                    break;
                default:
                    // Any relation other than ONE_ONE or ONE_N is rejected.
                    throw new HussarException("非法的主子关系, relation = " + relation.getValue());
            }
        }
        return resultMappings;
    }

    /**
     * 单表resultMap生成
     * @param singleTable 表映射信息
     */
    private List<ResultMapping> generateSingleTableResultMappings(ModelTableMappingDTO singleTable,
            Boolean isMasterTable) throws ClassNotFoundException {
        // 获取单表resultMappings
        List<ResultMapping> resultMappings = ModelResultMapUtil
                .getResultMappings(singleTable, isMasterTable, getConfiguration());
        // The id depends only on relatedId, so a repeated call for the same table targets the same
        // id.
        String singleResultMapId = String.format("single.%s", singleTable.getRelatedId());
        // 获取单表resultMap
        ResultMap singleResultMap = ModelResultMapUtil
                .getResultMap(singleResultMapId, resultMappings, getConfiguration());
        // 注册单表resultMap
        metadataService.addResultMap(getConfiguration(), singleResultMap);
        return resultMappings;
    }

    /**
     * 获取配置对象
     * @return 配置对象
     */
    private Configuration getConfiguration() {
        // The Configuration is read on every call, so all maps go to, and are looked up in, the
        // same configuration of this factory.
        return sqlSessionFactory.getConfiguration();
    }

    /**
     * 清除单表resultMap
     * @param singleTable 表映射关系
     */
    private void cleanSingleTableResultMap(ModelTableMappingDTO singleTable) {
        String singleResultMapId = String.format("single.%s", singleTable.getRelatedId());
        // Only the table's own map is removed; its slaves are handled by cleanMsTableResultMap.
        metadataService.cleanResultMap(singleResultMapId);
    }

    /**
     * 清除联表模型map
     * @param table 表
     */
    private void cleanMsTableResultMap(ModelTableMappingDTO table) {
        // 删除主表resultMap
        String msResultMapId = String.format("ms.%s", table.getRelatedId());
        // This removes the combined map built from the master and its slaves.
        metadataService.cleanResultMap(msResultMapId);
        // Generating a joined table registers its "single." map too.
        cleanSingleTableResultMap(table);
        // A table with no slaves only has its own maps removed.
        if (HussarUtils.isEmpty(table.getSlaveTables())) {
            return;
        }
        // 清除从表
        for (ModelTableMappingDTO slave : table.getSlaveTables()) {
            ModelRelation relation = slave.getRelation() == null ? ModelRelation.ONE_ONE : slave.getRelation();
            switch (relation) {
                // 一对一，递归清除从表的映射
                case ONE_ONE:
                    // The slave's own slaves decide whether single or ms maps are removed,
                    // mirroring the id choice made during generation.
                    cleanResultMap(slave);
                    break;
                // 一对多，递归清除所有从表的映射
                case ONE_N:
                    // The same dispatch as one-to-one removes the nested slave map, whose id was
                    // prefixed by the same slave-table test.
                    cleanResultMap(slave);
                    break;
                default:
                    // Any other relation value is rejected here, as it is during generation.
                    throw new HussarException("非法的主子关系, relation = " + relation.getValue());
            }
        }
    }
}
