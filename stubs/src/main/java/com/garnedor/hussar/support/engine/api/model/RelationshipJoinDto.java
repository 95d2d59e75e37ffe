/* Stand-in for the platform's RelationshipJoinDto: a join with its tables and conditions. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;

import java.util.List;

/**
 * A join together with the metadata of its left and right tables and its conditions.
 */
public class RelationshipJoinDto extends RelationshipJoin {

    @TableField(exist = false)
    private MetadataTable leftTable;

    @TableField(exist = false)
    private MetadataTable rightTable;

    @TableField(exist = false)
    private List<RelationshipOnDto> onDtoList;

    public MetadataTable getLeftTable() {
        return leftTable;
    }

    public void setLeftTable(MetadataTable leftTable) {
        this.leftTable = leftTable;
    }

    public MetadataTable getRightTable() {
        return rightTable;
    }

    public void setRightTable(MetadataTable rightTable) {
        this.rightTable = rightTable;
    }

    public List<RelationshipOnDto> getOnDtoList() {
        return onDtoList;
    }

    public void setOnDtoList(List<RelationshipOnDto> onDtoList) {
        this.onDtoList = onDtoList;
    }
}
