/* Stand-in for the platform's ModelRelationship entity: one model node and its table. */
package com.garnedor.hussar.support.engine.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;

/**
 * A model node: its table, its model id and its place in the model tree ({@code parentPath}, the
 * related ids from the root down to the parent, such as "0,101,202").
 */
@TableName("engine_model_relationship")
public class ModelRelationship {

    @TableId(value = "related_id", type = IdType.ASSIGN_ID)
    private Long relatedId;

    private Long tableId;

    private String tfmodelId;

    private String tfmodelName;

    private String paramName;

    private String parentPath;

    private ModelRelation relation;

    private String type;

    /**
     * The parent's related id: the last id of the parent path ("0,101,202" gives 202, "0" gives
     * 0); null when there is no path. Derived, not stored.
     */
    public Long getParentId() {
        if (parentPath == null || parentPath.trim().isEmpty()) {
            return null;
        }
        String path = parentPath.trim();
        return Long.valueOf(path.substring(path.lastIndexOf(',') + 1).trim());
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getTfmodelId() {
        return tfmodelId;
    }

    public void setTfmodelId(String tfmodelId) {
        this.tfmodelId = tfmodelId;
    }

    public String getTfmodelName() {
        return tfmodelName;
    }

    public void setTfmodelName(String tfmodelName) {
        this.tfmodelName = tfmodelName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public ModelRelation getRelation() {
        return relation;
    }

    public void setRelation(ModelRelation relation) {
        this.relation = relation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
