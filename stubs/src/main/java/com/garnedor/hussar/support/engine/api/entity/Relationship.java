/* Stand-in for the platform's Relationship entity: a named relation model. */
package com.garnedor.hussar.support.engine.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * A named relation model; its joins carry its id as {@code modelId}.
 */
@TableName("engine_relationship")
public class Relationship {

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    private String modelName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
