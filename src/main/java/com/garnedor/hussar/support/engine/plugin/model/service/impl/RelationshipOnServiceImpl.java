/*
 * Reads, deletes and replaces the on rows of joins, with each query filtering by join id. Empty
 * input short-circuits: reads return an empty list, removeByJoinIds returns false without a query,
 * and batchUpdateByJoinId does nothing.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.model.RelationshipOnDto;
import com.garnedor.hussar.support.engine.plugin.model.dao.RelationshipOnMapper;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipOnService;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 *  关联信息追加关联关系service接口实现类
 *
 */
@Service
public class RelationshipOnServiceImpl extends HussarServiceImpl<RelationshipOnMapper, RelationshipOn> implements RelationshipOnService {

    @Override
    public List<RelationshipOnDto> getRelationShipOnDto(List<Long> joinIds) {
        // Converts the on rows of the given joins to DTOs; an empty id list also yields an empty
        // list.
        List<RelationshipOn> list = getRelationShipOns(joinIds);
        if (HussarUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return BeanUtil.copyToList(list, RelationshipOnDto.class);
    }

    @Override
    public List<RelationshipOn> getRelationShipOns(List<Long> joinIds) {
        if (HussarUtils.isEmpty(joinIds)) {
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(RelationshipOn.class).in(RelationshipOn::getJoinId, joinIds));
    }

    @Override
    public  boolean removeByJoinIds(List<Long> joinIds) {
        if (HussarUtils.isEmpty(joinIds)) {
            return false;
        }
        return remove(Wrappers.lambdaQuery(RelationshipOn.class).in(RelationshipOn::getJoinId, joinIds));

    }

    @Override
    public void batchUpdateByJoinId(List<RelationshipOn> ons) {
        if (HussarUtils.isEmpty(ons)) {
            return;
        }
        // Every row is checked before anything is deleted, so a missing join id fails the call
        // with no change made.
        ons.forEach(x -> HussarException.throwBy(x.getJoinId() == null, "存在关联id为空的字段关联关系"));
        // Replaces by join: all stored rows of the distinct join ids are removed, then the given
        // rows are inserted. Rows with join ids 5, 5, 7 delete the old rows of joins 5 and 7 and
        // insert three.
        removeByJoinIds(ons.stream().map(RelationshipOn::getJoinId).distinct().collect(Collectors.toList()));
        saveBatch(ons);
    }
}
