package com.garnedor.hussar.support.engine.plugin.model.util;

import com.garnedor.hussar.datasource.manager.api.model.MetadataColumnDto;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.enums.ModelTypeEnum;
import com.garnedor.hussar.support.engine.core.model.EngineResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.ibatis.mapping.ResultFlag;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;

public class ModelResultMapUtil {

    private static final Map<String, Integer> TABLE_SHORT_NAME = new HashMap<>();
    private static Integer TABLE_COUNT = 0;

    /**
     * 获取表名别名
     *
     * @param tableName 表名
     * @return 别名
     */
    public static synchronized String getTableShortName(String tableName) {
        // Each distinct name gets the next counter value, starting at 1, and keeps it for the life
        // of the process. The same name always maps to the same alias, and the map only grows.
        Integer number = TABLE_SHORT_NAME.computeIfAbsent(tableName, k -> ++TABLE_COUNT);
        // Wraps at 260, and each round past the first is appended: the 260th name gives "a01"
        // and the 261st "a11", so no two names share an alias.
        int i = (number % (26 * 10));
        // The letter is i / 10 and the digit is i % 10. Example: 1 gives "a1", 25 gives "c5", 259
        // gives "z9".
        return (char) (i / 10 + 'a') + String.valueOf(i % 10) + (number < 26 * 10 ? "" : number / (26 * 10));
    }

    /**
     * 获取表及字段的映射(表名_字段别名，是为了防止相同字段映射的问题)
     *
     * @param tableAlias  表名
     * @param columnAlias 字段别名
     * @return 映射字符串
     */
    public static String getResultMappingColumn(String tableAlias, String columnAlias) {
        // Names are lower-cased first, so case variants share an alias. Example: prefix "a1" with
        // alias "name" gives "a1name".
        return String.format("%s%s", getTableShortName(tableAlias.toLowerCase()), columnAlias);
    }

    /**
     * 获取表的返回结果集
     *
     * @param singleTable    表模型
     * @param isMasterTable  是否是主表
     * @param configuration  配置信息
     * @return 返回结果集
     */
    public static List<ResultMapping> getResultMappings(ModelTableMappingDTO singleTable, Boolean
            isMasterTable, Configuration configuration) throws ClassNotFoundException {
        return getResultMappingsWithProperty(singleTable, isMasterTable, configuration, new HashMap<>(), false);
    }

    /**
     * 获取表的返回结果集，包括配置了property的字段
     *
     * @param singleTable     表模型
     * @param isMasterTable   是否是主表
     * @param configuration   配置信息
     * @param propertyMap     columnId 与  别名的映射
     * @param isContainSlave  是否包含从表字段，包含为true
     * @return 返回结果集
     */
    public static List<ResultMapping> getResultMappingsWithProperty(ModelTableMappingDTO singleTable, Boolean
            isMasterTable, Configuration configuration, Map<Long, String> propertyMap, Boolean isContainSlave) throws ClassNotFoundException {
        List<ResultMapping> resultMappings = new ArrayList<>();
        // Both Boolean flags are unboxed, so a null argument throws NullPointerException.
        List<ModelColumnDto> columns = isContainSlave ? singleTable.getAllColumns() : singleTable.getColumns();
        if (HussarUtils.isNotEmpty(columns)) {
            for (MetadataColumnDto columnDto : columns) {
                // A propertyMap entry for the column id overrides the column's own alias. That
                // value becomes both the property and, for SQL models, the column.
                String columnAlias = Optional.ofNullable(propertyMap.get(columnDto.getColumnId())).orElse(columnDto.getColumnAlias());
                List<ResultFlag> flags = new ArrayList<>();
                // 单表模型，需要设置resultMap主键信息，单表结构也需要设置(resultMap主键信息主要是用于取离散行)
                if (isMasterTable) {
                    // The ID flag is set only on the master table, and only for columns whose
                    // primarys is non-blank.
                    if (HussarUtils.isNotBlank(columnDto.getPrimarys())) {
                        flags.add(ResultFlag.ID);
                    }
                }
                // Computed even for SQL models, so the table name is still registered in the alias
                // map.
                String resultMappingColumn = getResultMappingColumn(columnDto.getTableName(), columnAlias);
                if (ModelTypeEnum.SQL.getValue().equals(singleTable.getModelType())) {
                    // 如果是SQL模型：不使用表名_列名的形式来映射，需要直接使用列名
                    resultMappingColumn = columnAlias;
                }
                resultMappings.add(new ResultMapping.Builder(configuration,
                        columnAlias,
                        resultMappingColumn,
                        columnDto.javaType())
                        .flags(flags)
                        .build());
            }
        }
        return resultMappings;
    }

    /**
     * 获取返回结果
     *
     * @param singleResultMapId 返回结果id
     * @param resultMappings    结果映射集合
     * @param configuration     配置信息
     * @return 返回结果集
     */
    public static ResultMap getResultMap(String singleResultMapId, List<ResultMapping> resultMappings, Configuration configuration) {
        return new ResultMap.Builder(configuration,
                singleResultMapId,
                EngineResultEntity.class,
                resultMappings).build();
    }


    /**
     * 描述：根据下标获取部分数据
     *
     * @param records 所有数据
     * @param skipNum 跳过数量，从0开始
     * @param sizeNum 取出的数量
     * @param <T> 数据的类型
     * @return 部分数据
     */
    public static <T> List<T> limit(List<T> records, int skipNum, int sizeNum) {
        // Empty records or a negative count give a new empty list. Otherwise the result is a new
        // list, never the input.
        if (HussarUtils.isEmpty(records) || skipNum < 0 || sizeNum < 0) {
            return new ArrayList<>();
        }
        return records.stream().skip(skipNum).limit(sizeNum).collect(Collectors.toList());
    }
}
