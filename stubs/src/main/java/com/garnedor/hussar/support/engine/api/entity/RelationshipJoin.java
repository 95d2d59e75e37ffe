/* Stand-in for the platform's RelationshipJoin entity: a join between two tables of a model. */
package com.garnedor.hussar.support.engine.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.support.engine.api.enums.JoinTypeEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelRelation;

import java.util.Date;

/**
 * A join from a left (parent) table to a right (child) table, owned by a model ({@code modelId}).
 * {@code createTime} is filled by the table's default on insert, so it is left null there.
 */
@TableName("engine_relationship_join")
public class RelationshipJoin {

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    private Long modelId;

    private Long leftTableId;

    private Long rightTableId;

    private ModelRelation relation;

    private JoinTypeEnum joinType;

    private Date createTime;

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

    public Long getLeftTableId() {
        return leftTableId;
    }

    public void setLeftTableId(Long leftTableId) {
        this.leftTableId = leftTableId;
    }

    public Long getRightTableId() {
        return rightTableId;
    }

    public void setRightTableId(Long rightTableId) {
        this.rightTableId = rightTableId;
    }

    public ModelRelation getRelation() {
        return relation;
    }

    public void setRelation(ModelRelation relation) {
        this.relation = relation;
    }

    public JoinTypeEnum getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTypeEnum joinType) {
        this.joinType = joinType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
