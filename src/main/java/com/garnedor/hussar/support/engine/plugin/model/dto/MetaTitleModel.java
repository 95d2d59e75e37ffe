/*
 * Plain holder for three strings, a table, the key of its title field and the rule for that title;
 * the getters and setters store and return them without any checks.
 */
package com.garnedor.hussar.support.engine.plugin.model.dto;

/**
 * 标题更新模型：表名、标题字段及标题规则
 *
 */
public class MetaTitleModel {
    private String table;
    private String titleKey;
    private String titleRule;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getTitleRule() {
        return titleRule;
    }

    public void setTitleRule(String titleRule) {
        this.titleRule = titleRule;
    }
}
