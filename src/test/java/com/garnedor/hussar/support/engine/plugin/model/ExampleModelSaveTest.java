/*
 * Loads the example single-model JSON, gives its model a fresh uid and a matching table name, and
 * saves it through ModelSaveService. It then checks each layer the save should produce: the
 * physical columns, the metadata rows, the root relationship, the model columns, the table mapping
 * and the MyBatis result map.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.alibaba.fastjson.JSON;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelSaveDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelRelationship;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelColumnsService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shipped example input saved through ModelSaveService, as the host does.
 */
class ExampleModelSaveTest extends EngineTestSupport {

    @Autowired
    private ModelRelationshipService modelRelationshipService;
    @Autowired
    private ModelColumnsService modelColumnsService;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Test
    void savesExampleSingleModel() throws Exception {
        // The path is relative, so the test depends on the working directory that contains
        // stubs/example.
        String json = new String(Files.readAllBytes(Paths.get("stubs/example/single-model.json")), StandardCharsets.UTF_8);
        ModelSaveDto dto = JSON.parseObject(json, ModelSaveDto.class);
        ModelInfoDto model = dto.getSaveModelList().get(0);
        String tfModelId = uid();
        // Only the model id and table name of the first model are rewritten; every other value,
        // the field list included, comes from the JSON, which is why the column lists below are
        // fixed.
        String table = "demo_customer_" + tfModelId;
        model.setModelId(tfModelId);
        model.setTableName(table);

        modelSaveService.saveModel(dto);

        assertEquals(Arrays.asList("id", "customer_name", "city"), physicalColumns(table));
        Long tableId = tableId(table);
        assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM metadata_column WHERE table_id = ?", Integer.class, tableId));

        ModelRelationship relationship = modelRelationshipService.getModelRelationship(tfModelId);
        // A parent path of "0" marks a root model; a child's path starts from the same marker.
        assertEquals("0", relationship.getParentPath());
        assertEquals(tableId, relationship.getTableId());
        assertEquals(3, modelColumnsService.getModelColumns(Collections.singletonList(relationship.getRelatedId())).size());

        ModelTableMappingDTO mapping = modelApp.getModelTableMapping(tfModelId);
        assertEquals(table, mapping.getTableName());
        assertEquals(relationship.getRelatedId(), mapping.getRelatedId());
        // The mapping must list the columns in table order and pair each name with its alias, for
        // example customer_name with customerName.
        assertEquals(Arrays.asList("id:id", "customer_name:customerName", "city:city"), mapping.getColumns().stream()
                .map(c -> c.getColumnName() + ":" + c.getColumnAlias()).collect(Collectors.toList()));
        // A single model is expected to register a result map named "single." followed by its
        // related id.
        assertTrue(sqlSessionFactory.getConfiguration().hasResultMap("single." + relationship.getRelatedId()));
    }
}
