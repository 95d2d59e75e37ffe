/* Stand-in for the platform's RelationshipOnDto: a join condition with its columns. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;

/**
 * A join condition together with the model columns on its left and right side.
 */
public class RelationshipOnDto extends RelationshipOn {

    @TableField(exist = false)
    private ModelColumnDto leftColumn;

    @TableField(exist = false)
    private ModelColumnDto rightColumn;

    public ModelColumnDto getLeftColumn() {
        return leftColumn;
    }

    public void setLeftColumn(ModelColumnDto leftColumn) {
        this.leftColumn = leftColumn;
    }

    public ModelColumnDto getRightColumn() {
        return rightColumn;
    }

    public void setRightColumn(ModelColumnDto rightColumn) {
        this.rightColumn = rightColumn;
    }
}
