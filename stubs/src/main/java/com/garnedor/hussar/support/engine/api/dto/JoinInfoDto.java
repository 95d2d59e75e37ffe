/* Stand-in for the platform's JoinInfoDto: the join of an SQL model's child to its parent. */
package com.garnedor.hussar.support.engine.api.dto;

import com.garnedor.hussar.support.engine.api.enums.JoinTypeEnum;

/**
 * How an SQL model's child joins its parent: join type, and on each side the model id, table
 * name and column name.
 */
public class JoinInfoDto {

    private JoinTypeEnum joinType;

    private String leftTfModelId;

    private String leftTableName;

    private String leftColumnName;

    private String rightTfModelId;

    private String rightTableName;

    private String rightColumnName;

    public JoinTypeEnum getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTypeEnum joinType) {
        this.joinType = joinType;
    }

    public String getLeftTfModelId() {
        return leftTfModelId;
    }

    public void setLeftTfModelId(String leftTfModelId) {
        this.leftTfModelId = leftTfModelId;
    }

    public String getLeftTableName() {
        return leftTableName;
    }

    public void setLeftTableName(String leftTableName) {
        this.leftTableName = leftTableName;
    }

    public String getLeftColumnName() {
        return leftColumnName;
    }

    public void setLeftColumnName(String leftColumnName) {
        this.leftColumnName = leftColumnName;
    }

    public String getRightTfModelId() {
        return rightTfModelId;
    }

    public void setRightTfModelId(String rightTfModelId) {
        this.rightTfModelId = rightTfModelId;
    }

    public String getRightTableName() {
        return rightTableName;
    }

    public void setRightTableName(String rightTableName) {
        this.rightTableName = rightTableName;
    }

    public String getRightColumnName() {
        return rightColumnName;
    }

    public void setRightColumnName(String rightColumnName) {
        this.rightColumnName = rightColumnName;
    }
}
