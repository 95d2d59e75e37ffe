/*
 * Extends the model relationship entity with the column entities belonging to it, read and set
 * through plain accessors.
 */
package com.garnedor.hussar.support.engine.plugin.model.dto;

import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;

import java.util.List;

/**
 * 该类继承自ModelRelationship，包含了ModelRelationship的所有属性
 */
public class ModelInfo extends ModelRelationship {

    /**
     * Package-private and null until the setter is called.
     */
    List<ModelColumns> modelColumns;

    public List<ModelColumns> getModelColumns() {
        return modelColumns;
    }

    public void setModelColumns(List<ModelColumns> modelColumns) {
        this.modelColumns = modelColumns;
    }
}
