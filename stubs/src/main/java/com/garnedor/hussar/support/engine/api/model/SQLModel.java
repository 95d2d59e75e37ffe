/* Stand-in for the platform's SQLModel entity: the published statement of an SQL model. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * The SQL statement published for an SQL model, with its extra information as JSON.
 */
@TableName("engine_sql_model")
public class SQLModel {

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    private String tfModelId;

    private Long modelId;

    @TableField("sql_statement")
    private String SQLStatement;

    private String jsonParam;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTfModelId() {
        return tfModelId;
    }

    public void setTfModelId(String tfModelId) {
        this.tfModelId = tfModelId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getSQLStatement() {
        return SQLStatement;
    }

    public void setSQLStatement(String SQLStatement) {
        this.SQLStatement = SQLStatement;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }
}
