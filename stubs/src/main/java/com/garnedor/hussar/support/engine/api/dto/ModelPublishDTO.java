/* Stand-in for the platform's ModelPublishDTO: a model node as it is published. */
package com.garnedor.hussar.support.engine.api.dto;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;

import java.util.List;

/**
 * A model node to publish, with its columns, its column rules and the join conditions to its
 * parent.
 */
public class ModelPublishDTO extends ModelRelationship {

    @TableField(exist = false)
    private List<ModelColumns> modelColumns;

    @TableField(exist = false)
    private List<ModelColumnsRules> modelColumnsRules;

    @TableField(exist = false)
    private List<RelationshipOn> ons;

    public List<ModelColumns> getModelColumns() {
        return modelColumns;
    }

    public void setModelColumns(List<ModelColumns> modelColumns) {
        this.modelColumns = modelColumns;
    }

    public List<ModelColumnsRules> getModelColumnsRules() {
        return modelColumnsRules;
    }

    public void setModelColumnsRules(List<ModelColumnsRules> modelColumnsRules) {
        this.modelColumnsRules = modelColumnsRules;
    }

    public List<RelationshipOn> getOns() {
        return ons;
    }

    public void setOns(List<RelationshipOn> ons) {
        this.ons = ons;
    }
}
