/* Stand-in for the platform's ModelSaveService: saving models from a save request. */
package com.garnedor.hussar.support.engine.api.service;

import com.garnedor.hussar.support.engine.api.dto.ModelSaveDto;

import java.sql.SQLException;

/**
 * Saves the models of a save request: tables, metadata and model nodes.
 */
public interface ModelSaveService {

    void saveModel(ModelSaveDto modelSaveDto) throws SQLException, InterruptedException;
}
