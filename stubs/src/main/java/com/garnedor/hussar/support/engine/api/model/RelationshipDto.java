/* Stand-in for the platform's RelationshipDto: a relation model with its joins. */
package com.garnedor.hussar.support.engine.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.support.engine.api.entity.Relationship;

import java.util.List;

/**
 * A relation model together with its joins (each with its conditions).
 */
public class RelationshipDto extends Relationship {

    @TableField(exist = false)
    private List<RelationshipJoinDto> joinDtoList;

    public List<RelationshipJoinDto> getJoinDtoList() {
        return joinDtoList;
    }

    public void setJoinDtoList(List<RelationshipJoinDto> joinDtoList) {
        this.joinDtoList = joinDtoList;
    }
}
