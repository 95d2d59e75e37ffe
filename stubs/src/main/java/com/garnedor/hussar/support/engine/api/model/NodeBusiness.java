/* Stand-in for the platform's NodeBusiness entity: a business node of a model. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * A business node (named service) belonging to a model ({@code modelId}, the root related id).
 */
@TableName("engine_node_business")
public class NodeBusiness {

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    private Long modelId;

    private String nodeName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
