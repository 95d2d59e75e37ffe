/* Stand-in for the platform's ModelMapDto: the lookup maps filled while a model is saved. */
package com.garnedor.hussar.support.engine.api.dto;

import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.platform.core.utils.collection.Pair;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps the save steps fill and read, each created empty. Column keys are the table name
 * directly followed by the column name.
 */
public class ModelMapDto {

    /** Table name to table id. */
    private final Map<String, Long> tableIdMap = new HashMap<>();

    /** Table name + column name to column id. */
    private final Map<String, Long> columnIdMap = new HashMap<>();

    /** Model id to model. */
    private final Map<String, ModelInfoDto> modelInfoDtoMap = new HashMap<>();

    /** Table name + field name to field. */
    private final Map<String, ModelFieldDto> modelFieldDtoMap = new HashMap<>();

    /** Model id to related id. */
    private final Map<String, Long> modelRelationIdMap = new HashMap<>();

    /** Model id to the (left, right) column ids joining it to its parent. */
    private final Map<String, Pair<Long, Long>> onsMap = new HashMap<>();

    /** Model id to whether its titles must be refreshed. */
    private final Map<String, Boolean> updateTitleMap = new HashMap<>();

    /** Model id to table alias (SQL models). */
    private final Map<String, String> tableAliasMap = new HashMap<>();

    /** Original table id to table. */
    private final Map<Long, TableInfoDto> tableInfoDtoMap = new HashMap<>();

    /** Original table id to new table id. */
    private final Map<Long, Long> metadataTableIdMap = new HashMap<>();

    /** Table name to model id. */
    private final Map<String, String> tableNameModelIdMap = new HashMap<>();

    /** Original related id to new related id. */
    private final Map<Long, Long> relatedIdMap = new HashMap<>();

    /** Model id to its column rules. */
    private final Map<String, List<ModelColumnsRules>> columnRuleListMap = new HashMap<>();

    public Map<String, Long> getTableIdMap() {
        return tableIdMap;
    }

    public Map<String, Long> getColumnIdMap() {
        return columnIdMap;
    }

    public Map<String, ModelInfoDto> getModelInfoDtoMap() {
        return modelInfoDtoMap;
    }

    public Map<String, ModelFieldDto> getModelFieldDtoMap() {
        return modelFieldDtoMap;
    }

    public Map<String, Long> getModelRelationIdMap() {
        return modelRelationIdMap;
    }

    public Map<String, Pair<Long, Long>> getOnsMap() {
        return onsMap;
    }

    public Map<String, Boolean> getUpdateTitleMap() {
        return updateTitleMap;
    }

    public Map<String, String> getTableAliasMap() {
        return tableAliasMap;
    }

    public Map<Long, TableInfoDto> getTableInfoDtoMap() {
        return tableInfoDtoMap;
    }

    public Map<Long, Long> getMetadataTableIdMap() {
        return metadataTableIdMap;
    }

    public Map<String, String> getTableNameModelIdMap() {
        return tableNameModelIdMap;
    }

    public Map<Long, Long> getRelatedIdMap() {
        return relatedIdMap;
    }

    public Map<String, List<ModelColumnsRules>> getColumnRuleListMap() {
        return columnRuleListMap;
    }
}
