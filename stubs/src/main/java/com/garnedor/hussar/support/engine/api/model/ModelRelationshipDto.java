/* Stand-in for the platform's ModelRelationshipDto: a model node with its columns. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;

import java.util.List;

/**
 * A model node together with its model columns.
 */
public class ModelRelationshipDto extends ModelRelationship {

    @TableField(exist = false)
    private List<ModelColumns> modelColumns;

    public List<ModelColumns> getModelColumns() {
        return modelColumns;
    }

    public void setModelColumns(List<ModelColumns> modelColumns) {
        this.modelColumns = modelColumns;
    }
}
