/* Stand-in for the platform's HussarMetadataService: stores table metadata and MyBatis result maps. */
package com.garnedor.hussar.datasource.manager.api.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;
import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataColumnService;
import com.garnedor.hussar.datasource.manager.plugin.metadata.service.MetadataTableService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Writes the metadata of a table and its columns, and registers or removes result maps in the
 * MyBatis configuration.
 */
@Service
public class HussarMetadataService {

    @Autowired
    private MetadataTableService metadataTableService;

    @Autowired
    private MetadataColumnService metadataColumnService;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    /**
     * Inserts the table row and one column row per columnInfo.
     *
     * @param param the table and its columns
     */
    public void insertTableInfo(MetadataParam param) {
        MetadataTable table = toTable(param);
        if (table == null) {
            return;
        }
        metadataTableService.save(table);
        param.getTableInfo().setTableId(table.getTableId());
        saveColumns(param, table);
    }

    /**
     * Updates (or, when missing, inserts) the table row and replaces its column rows by the
     * columnInfo of the param.
     *
     * @param param the table and its columns
     */
    public void updateTableInfo(MetadataParam param) {
        MetadataTable table = toTable(param);
        if (table == null) {
            return;
        }
        metadataTableService.saveOrUpdate(table);
        metadataColumnService.remove(Wrappers.lambdaQuery(MetadataColumn.class)
                .eq(MetadataColumn::getTableId, table.getTableId()));
        saveColumns(param, table);
    }

    /**
     * The tables of the given names, with their columns.
     *
     * @param tableNames table names
     * @return the tables found; empty for no names
     */
    public List<TableInfoDto> getTableInfosByNames(List<String> tableNames) {
        List<String> names = tableNames == null ? new ArrayList<>()
                : tableNames.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (names.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> tableIds = metadataTableService.list(Wrappers.lambdaQuery(MetadataTable.class)
                        .in(MetadataTable::getTableName, names).orderByAsc(MetadataTable::getTableId))
                .stream().map(MetadataTable::getTableId).collect(Collectors.toList());
        return metadataTableService.getTableInfosByTableIds(tableIds);
    }

    /**
     * Registers the result map; one already registered under its id is replaced.
     *
     * @param configuration MyBatis configuration
     * @param resultMap     the result map
     */
    public synchronized void addResultMap(Configuration configuration, ResultMap resultMap) {
        if (configuration.hasResultMap(resultMap.getId())) {
            removeResultMap(configuration, resultMap.getId());
        }
        configuration.addResultMap(resultMap);
    }

    /**
     * Removes the result map of the id, and its short name, from the application's MyBatis
     * configuration. Nothing registered is fine.
     *
     * @param resultMapId id of the result map
     */
    public synchronized void cleanResultMap(String resultMapId) {
        removeResultMap(sqlSessionFactory.getConfiguration(), resultMapId);
    }

    private void removeResultMap(Configuration configuration, String id) {
        if (id == null) {
            return;
        }
        Map<String, Object> store = resultMapStore(configuration);
        Object removed = store.remove(id);
        String shortName = id.substring(id.lastIndexOf('.') + 1);
        if (!shortName.equals(id)) {
            Object shortValue = store.remove(shortName);
            // A short name held by another result map stays with it.
            if (shortValue instanceof ResultMap && shortValue != removed) {
                store.put(shortName, shortValue);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> resultMapStore(Configuration configuration) {
        for (Class<?> type = configuration.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("resultMaps");
                field.setAccessible(true);
                return (Map<String, Object>) field.get(configuration);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read the result maps of MyBatis", e);
            }
        }
        throw new IllegalStateException("no result map store in " + configuration.getClass());
    }

    private static MetadataTable toTable(MetadataParam param) {
        if (param == null || param.getTableInfo() == null) {
            return null;
        }
        MetadataTable table = new MetadataTable();
        BeanUtils.copyProperties(param.getTableInfo(), table);
        return table;
    }

    private void saveColumns(MetadataParam param, MetadataTable table) {
        if (param.getColumnInfo() == null) {
            return;
        }
        for (ColumnInfoDto columnInfo : param.getColumnInfo()) {
            MetadataColumn column = new MetadataColumn();
            BeanUtils.copyProperties(columnInfo, column);
            column.setTableId(table.getTableId());
            column.setTableName(table.getTableName());
            metadataColumnService.save(column);
        }
    }
}
