/*
 * Reads and saves a model's relationship, made of the model row, its joins and each join's on
 * rows. Reads by id go through a cache keyed by id. Saving writes all three tables, clears the
 * metadata result map of the model and evicts that cache entry so the next read loads the new
 * state.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.dynamic.datasource.annotation.DSTransactional;
import com.garnedor.hussar.datasource.manager.api.service.HussarMetadataService;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.entity.Relationship;
import com.garnedor.hussar.support.engine.api.entity.RelationshipJoin;
import com.garnedor.hussar.support.engine.api.entity.RelationshipOn;
import com.garnedor.hussar.support.engine.api.model.RelationshipDto;
import com.garnedor.hussar.support.engine.api.model.RelationshipJoinDto;
import com.garnedor.hussar.support.engine.api.service.RelationshipService;
import com.garnedor.hussar.support.engine.core.util.CacheUtil;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;
import com.garnedor.hussar.support.engine.plugin.model.dao.RelationshipMapper;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipJoinService;
import com.garnedor.hussar.support.engine.plugin.model.service.RelationshipOnService;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 关联关系信息service接口实现类
 *
 */
@Service
public class RelationshipServiceImpl extends HussarServiceImpl<RelationshipMapper, Relationship> implements RelationshipService {
    private final RelationshipJoinService relationshipJoinService;
    private final RelationshipOnService relationshipOnService;
    private final HussarMetadataService metadataService;

    public RelationshipServiceImpl(RelationshipJoinService relationshipJoinService,
                                   RelationshipOnService relationshipOnService,
                                   HussarMetadataService metadataService) {
        this.relationshipJoinService = relationshipJoinService;
        this.relationshipOnService = relationshipOnService;
        this.metadataService = metadataService;
    }

    @Override
    public RelationshipDto getRelationshipById(Long id) {
        // Cached per id; saveRelationship evicts the entry after writing.
        return CacheUtil.get("engine:relationship:" + id, () -> baseMapper.getRelationshipById(id));
    }

    @Override
    public RelationshipDto getRelationshipByName(String modelName) {
        // Not cached, so each call reads through the mapper.
        return baseMapper.getRelationshipByName(modelName);
    }

    @Override
    @DSTransactional
    public boolean saveRelationship(RelationshipDto relationshipDto) {
        Relationship copy = BeanUtil.copy(relationshipDto, Relationship.class);
        assert copy != null;
        // On insert saveOrUpdate fills in the id, which the joins then use as their model id.
        saveOrUpdate(copy);

        List<RelationshipJoinDto> joinDtoList = relationshipDto.getJoinDtoList();
        List<RelationshipJoin> joinList = new ArrayList<>();
        List<RelationshipOn> onList = new ArrayList<>();
        for (RelationshipJoinDto joinDto : joinDtoList) {
            RelationshipJoin join = BeanUtil.copy(joinDto, RelationshipJoin.class);
            assert join != null;
            join.setModelId(copy.getId());
            joinList.add(join);

            List<RelationshipOn> onCopyList = BeanUtil.copy(joinDto.getOnDtoList(), RelationshipOn.class);
            // A join sent with an id keeps it, while a new one gets a generated id; either way its
            // on rows take that id as their join id.
            Long id = HussarUtils.isNotEmpty(join.getId()) ? join.getId() : EngineUtil.getId();
            join.setId(id);
            setOnParentId(onCopyList, id);
            onList.addAll(onCopyList);
        }

        // The model's old joins are removed with their on rows. Joins that kept their id go too,
        // so they are written again here.
        relationshipJoinService.deleteByRelatedIds(Collections.singletonList(copy.getId()));
        relationshipJoinService.saveOrUpdateBatch(joinList);
        relationshipOnService.saveOrUpdateBatch(onList);
        // Clears the result map held under ms.<model id>.<model name> so it is rebuilt from the
        // new joins.
        metadataService.cleanResultMap(String.format("ms.%s.%s", copy.getId(), copy.getModelName()));
        CacheUtil.evict("engine:relationship:" + copy.getId());
        return true;
    }

    private void setOnParentId(List<RelationshipOn> onCopyList, Long id) {
        // Points every copied on row at its join.
        for (RelationshipOn on : onCopyList) {
            on.setJoinId(id);
        }
    }

}
