/* Stand-in for the platform's RelationshipOn entity: one condition of a join. */
package com.garnedor.hussar.support.engine.api.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.support.engine.api.enums.OperatorType;

/**
 * A condition of a join ({@code joinId}): left column, operator, right column.
 */
@TableName("engine_relationship_on")
public class RelationshipOn {

    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    private Long joinId;

    private Long leftColumnId;

    private Long rightColumnId;

    private OperatorType operatorType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getJoinId() {
        return joinId;
    }

    public void setJoinId(Long joinId) {
        this.joinId = joinId;
    }

    public Long getLeftColumnId() {
        return leftColumnId;
    }

    public void setLeftColumnId(Long leftColumnId) {
        this.leftColumnId = leftColumnId;
    }

    public Long getRightColumnId() {
        return rightColumnId;
    }

    public void setRightColumnId(Long rightColumnId) {
        this.rightColumnId = rightColumnId;
    }

    public OperatorType getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(OperatorType operatorType) {
        this.operatorType = operatorType;
    }
}
