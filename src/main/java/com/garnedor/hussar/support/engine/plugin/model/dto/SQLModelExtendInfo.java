/*
 * Mutable bean with three values for an SQL model: a map from ids to table aliases, a pollName
 * string and a list of model field DTOs. Each setter keeps the reference it is given, and nothing
 * is defaulted, so a field that is never set reads as null.
 */
package com.garnedor.hussar.support.engine.plugin.model.dto;

import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;

import java.util.List;
import java.util.Map;

/**
 * SQL模型扩展信息，以JSON保存在SQLModel.jsonParam中
 *
 */
public class SQLModelExtendInfo {
    /**
     * 天斧模型id与表别名的映射
     */
    private Map<String, String> tableAliasMap;
    private String pollName;
    private List<ModelFieldDto> fieldList;

    public Map<String, String> getTableAliasMap() {
        return tableAliasMap;
    }

    public void setTableAliasMap(Map<String, String> tableAliasMap) {
        this.tableAliasMap = tableAliasMap;
    }

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    public List<ModelFieldDto> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<ModelFieldDto> fieldList) {
        this.fieldList = fieldList;
    }
}
