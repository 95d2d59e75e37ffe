/*
 * Declares storage operations for RelationshipOn records, addressed through join ids: reading them
 * as DTOs or entities, removing them, and batch-updating them.
 */
package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * 关系开启服务类
 *
 */
public interface RelationshipOnService extends HussarService<RelationshipOn> {

    List<RelationshipOnDto> getRelationShipOnDto(List<Long> joinIds);

    List<RelationshipOn> getRelationShipOns(List<Long> joinIds);

    boolean removeByJoinIds(List<Long> joinIds);

    void batchUpdateByJoinId(List<RelationshipOn> onList);
}
