package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.plugin.model.dto.TableRelation;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;
import java.util.function.ToIntFunction;

/**
 * 关系连接 服务类
 *
 */
public interface RelationshipJoinService extends HussarService<RelationshipJoin> {

    /**
     * Returns DTOs; the overload below returns entities and lets the caller choose whether to
     * match the relation as well as the left table.
     */
    List<RelationshipJoinDto> getRelationJoins(List<TableRelation> tableRelations);

    List<RelationshipJoin> getRelationJoins(List<TableRelation> tableRelations, boolean hasRelationCondition);

    void modelPublishSave(List<ModelPublishDTO> publish, List<Long> oldModelIds);

    /**
     * The callback maps a TableRelation to an int. The implementation decides when it is invoked.
     */
    void drop(List<TableRelation> dropRelations,  ToIntFunction<TableRelation> callback);

    /**
     * Compares two lists of RelationshipOn.
     */
    boolean onEqual(List<RelationshipOn> exists, List<RelationshipOn> news);

    void deleteByRelatedIds(List<Long> relatedIds);
}
