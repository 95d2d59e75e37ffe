/* Stand-in for the platform's ModelRelateService: the model service the platform calls. */
package com.garnedor.hussar.support.engine.api.service;

import com.garnedor.hussar.datasource.manager.api.model.TableInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelPublishDTO;
import com.garnedor.hussar.support.engine.api.model.ModelRelationshipDto;

import java.util.List;

/**
 * Publishes model nodes and answers questions about stored models.
 */
public interface ModelRelateService {

    /**
     * Validates and stores the model nodes of one model (root with parent path "0" and its
     * children), with their columns, rules and joins.
     */
    void save(List<ModelPublishDTO> modelPublish);

    /**
     * The stored model nodes of the given model ids, with the node fields only.
     */
    List<ModelRelationshipDto> getModelsByTfModelIds(List<String> tfModelIds);

    /**
     * Recomputes the title column of the model's rows; returns the number of rows written.
     */
    int batchUpdateTitle(String tfModelId) throws InterruptedException;

    /**
     * The table definitions of the given models' tables; null when no model matches.
     */
    List<TableInfoDto> getTableInfosByTfModelIds(List<String> tfModelIds);
}
