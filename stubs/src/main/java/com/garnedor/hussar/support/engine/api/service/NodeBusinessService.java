/* Stand-in for the platform's NodeBusinessService: the business nodes of models. */
package com.garnedor.hussar.support.engine.api.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.support.engine.api.dao.NodeBusinessMapper;
import com.garnedor.hussar.support.engine.api.model.NodeBusiness;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Keeps the business nodes of models.
 */
@Service
public class NodeBusinessService {

    @Resource
    private NodeBusinessMapper nodeBusinessMapper;

    /**
     * Deletes the model's business nodes and returns them (empty when it has none).
     */
    public List<NodeBusiness> deleteByModelId(Long modelId) {
        if (modelId == null) {
            return new ArrayList<>();
        }
        List<NodeBusiness> nodes = nodeBusinessMapper.selectList(
                Wrappers.lambdaQuery(NodeBusiness.class).eq(NodeBusiness::getModelId, modelId));
        if (!nodes.isEmpty()) {
            nodeBusinessMapper.deleteBatchIds(nodes.stream().map(NodeBusiness::getId).collect(Collectors.toList()));
        }
        return nodes;
    }
}
