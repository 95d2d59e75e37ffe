/* Stand-in for the platform's RelationshipService: named relation models with their joins. */
package com.garnedor.hussar.support.engine.api.service;

import com.garnedor.hussar.support.engine.api.model.RelationshipDto;

/**
 * Reads and saves named relation models together with their joins and join conditions.
 */
public interface RelationshipService {

    RelationshipDto getRelationshipById(Long id);

    RelationshipDto getRelationshipByName(String modelName);

    /**
     * Saves the relation model and replaces its joins and their conditions with the given ones.
     */
    boolean saveRelationship(RelationshipDto relationshipDto);
}
