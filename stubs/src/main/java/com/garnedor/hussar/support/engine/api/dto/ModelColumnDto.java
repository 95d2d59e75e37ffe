/* Stand-in for the platform's ModelColumnDto: a metadata column as a model uses it. */
package com.garnedor.hussar.support.engine.api.dto;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.datasource.manager.api.model.MetadataColumnDto;

/**
 * A metadata column with the model's alias, its model column id and its model id.
 */
public class ModelColumnDto extends MetadataColumnDto {

    @TableField(exist = false)
    private Long modelColumnId;

    @TableField(exist = false)
    private String tfModelId;

    public Long getModelColumnId() {
        return modelColumnId;
    }

    public void setModelColumnId(Long modelColumnId) {
        this.modelColumnId = modelColumnId;
    }

    public String getTfModelId() {
        return tfModelId;
    }

    public void setTfModelId(String tfModelId) {
        this.tfModelId = tfModelId;
    }
}
