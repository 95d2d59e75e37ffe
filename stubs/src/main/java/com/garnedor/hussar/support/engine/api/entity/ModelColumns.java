/* Stand-in for the platform's ModelColumns entity: a column selected by a model node. */
package com.garnedor.hussar.support.engine.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * A metadata column used by a model node ({@code relatedId}), with the alias the model gives it.
 */
@TableName("engine_model_columns")
public class ModelColumns {

    @TableId(value = "model_column_id", type = IdType.ASSIGN_ID)
    private Long modelColumnId;

    private Long relatedId;

    private Long columnId;

    private String columnName;

    private String columnAlias;

    private String tfmodelColumnId;

    private String tfmodelId;

    public Long getModelColumnId() {
        return modelColumnId;
    }

    public void setModelColumnId(Long modelColumnId) {
        this.modelColumnId = modelColumnId;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public String getTfmodelColumnId() {
        return tfmodelColumnId;
    }

    public void setTfmodelColumnId(String tfmodelColumnId) {
        this.tfmodelColumnId = tfmodelColumnId;
    }

    public String getTfmodelId() {
        return tfmodelId;
    }

    public void setTfmodelId(String tfmodelId) {
        this.tfmodelId = tfmodelId;
    }
}
