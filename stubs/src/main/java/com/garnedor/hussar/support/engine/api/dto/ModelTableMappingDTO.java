/* Stand-in for the platform's ModelTableMappingDTO: one table of a model's mapping tree. */
package com.garnedor.hussar.support.engine.api.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a model's mapping tree: the table, the model node mapped onto it, its model
 * columns and rules, its slave (child) tables, and the join conditions to its parent table.
 */
public class ModelTableMappingDTO {

    private static final String RULE_TYPE_SERIAL = "2";

    private static final String RULE_TYPE_TITLE = "3";

    private Long tableId;

    private String tableName;

    private String pollName;

    private Long relatedId;

    private String tfModelId;

    private String parentPath;

    private String paramName;

    private ModelRelation relation;

    private String modelType;

    private List<ModelColumnDto> columns = new ArrayList<>();

    private List<ModelColumnsRules> rules = new ArrayList<>();

    private List<ModelTableMappingDTO> slaveTables = new ArrayList<>();

    private List<RelationshipOnDto> columnOns = new ArrayList<>();

    /**
     * The mapping of a table with no parent join; null for a null table.
     */
    public static ModelTableMappingDTO create(MetadataTable table) {
        return create(table, null);
    }

    /**
     * The mapping of a table reached through the given join (null for the root table): the
     * join's conditions become {@code columnOns} (empty when it has none). Null for a null table.
     */
    public static ModelTableMappingDTO create(MetadataTable table, RelationshipJoinDto join) {
        if (table == null) {
            return null;
        }
        ModelTableMappingDTO dto = new ModelTableMappingDTO();
        dto.setTableId(table.getTableId());
        dto.setTableName(table.getTableName());
        dto.setPollName(table.getPollName());
        if (join != null) {
            dto.setRelation(join.getRelation());
            if (join.getOnDtoList() != null) {
                dto.setColumnOns(new ArrayList<>(join.getOnDtoList()));
            }
        }
        return dto;
    }

    /**
     * Appends the given slave tables; null adds nothing.
     */
    public void addSlaveTables(List<ModelTableMappingDTO> tables) {
        if (tables != null) {
            slaveTables.addAll(tables);
        }
    }

    /**
     * This table's columns, then each slave table's, depth-first.
     */
    @JSONField(serialize = false)
    public List<ModelColumnDto> getAllColumns() {
        List<ModelColumnDto> all = new ArrayList<>();
        if (columns != null) {
            all.addAll(columns);
        }
        if (slaveTables != null) {
            for (ModelTableMappingDTO slave : slaveTables) {
                all.addAll(slave.getAllColumns());
            }
        }
        return all;
    }

    /**
     * This table's serial-number rules (type "2").
     */
    @JSONField(serialize = false)
    public List<ModelColumnsRules> getAllSerialRule() {
        return rulesOfType(RULE_TYPE_SERIAL);
    }

    /**
     * This table's title rules (type "3").
     */
    @JSONField(serialize = false)
    public List<ModelColumnsRules> getAllTitleRule() {
        return rulesOfType(RULE_TYPE_TITLE);
    }

    private List<ModelColumnsRules> rulesOfType(String ruleType) {
        List<ModelColumnsRules> result = new ArrayList<>();
        if (rules != null) {
            for (ModelColumnsRules rule : rules) {
                if (ruleType.equals(rule.getRuleType())) {
                    result.add(rule);
                }
            }
        }
        return result;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public String getTfModelId() {
        return tfModelId;
    }

    public void setTfModelId(String tfModelId) {
        this.tfModelId = tfModelId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public ModelRelation getRelation() {
        return relation;
    }

    public void setRelation(ModelRelation relation) {
        this.relation = relation;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public List<ModelColumnDto> getColumns() {
        return columns;
    }

    public void setColumns(List<ModelColumnDto> columns) {
        this.columns = columns;
    }

    public List<ModelColumnsRules> getRules() {
        return rules;
    }

    public void setRules(List<ModelColumnsRules> rules) {
        this.rules = rules;
    }

    public List<ModelTableMappingDTO> getSlaveTables() {
        return slaveTables;
    }

    public List<RelationshipOnDto> getColumnOns() {
        return columnOns;
    }

    public void setColumnOns(List<RelationshipOnDto> columnOns) {
        this.columnOns = columnOns;
    }
}
