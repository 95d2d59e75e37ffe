/*
 * Shared base for the plug-in's Spring Boot integration tests. It wires the save service, the
 * model app and a JdbcTemplate, and it empties the engine's model and metadata tables before the
 * first test that runs. It also offers builders for field, rule and model DTOs, and JDBC lookups
 * of the metadata ids and physical columns that a save produces. Tests build DTOs named with
 * uid(), pass them to save(), and then assert against the database.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.host.EnginePluginHostApplication;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelFieldRulesDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.dto.ModelSaveDto;
import com.garnedor.hussar.support.engine.api.service.ModelSaveService;
import com.garnedor.hussar.support.engine.core.util.EngineUtil;
import com.garnedor.hussar.support.engine.plugin.model.application.impl.EnginePluginModelApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Boots the stand-in host with the plug-in on MariaDB and builds model inputs with names unique
 * to each run, so runs against the same database do not meet each other's tables.
 */
@SpringBootTest(classes = EnginePluginHostApplication.class)
public abstract class EngineTestSupport {

    @Autowired
    protected ModelSaveService modelSaveService;
    @Autowired
    protected EnginePluginModelApp modelApp;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Static, hence shared by every subclass: the first test of any subclass truncates, and later
     * tests, in any class, skip the step.
     */
    private static boolean cleared;

    /**
     * Empties the stored models and metadata once a run, so that models left by earlier runs
     * (every root counts in getModelTableMapping()) do not meet this run's.
     */
    @BeforeEach
    void clearStoredModelsOnce() {
        if (cleared) {
            return;
        }
        for (String table : Arrays.asList("engine_model_relationship", "engine_model_columns", "engine_model_columns_rules",
                "engine_relationship", "engine_relationship_join", "engine_relationship_on", "engine_sql_model",
                "engine_node_business", "api_naming", "metadata_table", "metadata_column")) {
            jdbcTemplate.execute("TRUNCATE TABLE " + table);
        }
        // Set only after every truncate has succeeded, so a failing statement makes the next test
        // try the whole list again.
        cleared = true;
    }

    /** A fresh numeric id, usable as tfModelId and as a table name suffix. */
    protected static String uid() {
        // Tests use these ids both as model ids and as table name suffixes, such as ju_order_<id>,
        // so each call must give a value not used before in the run.
        return String.valueOf(EngineUtil.getId());
    }

    /**
     * Builds a field to add and sync to the table, with an alias equal to its name. Only "bigint"
     * maps to java.lang.Long and every other type maps to java.lang.String; purpose is passed
     * through, for example "primary", "foreign" or null.
     */
    protected static ModelFieldDto field(String name, String dataType, String length, String purpose) {
        ModelFieldDto field = new ModelFieldDto();
        field.setFieldName(name);
        field.setFieldAlias(name);
        field.setDataType(dataType);
        field.setDataLength(length);
        field.setJavaType("bigint".equals(dataType) ? "java.lang.Long" : "java.lang.String");
        field.setPurpose(purpose);
        field.setOperationType("add");
        field.setSyncToTable(true);
        return field;
    }

    /**
     * Replaces the field's rule list with a mutable list holding one added rule of the given type
     * and content. It returns the same field, so the call can wrap field() inline.
     */
    protected static ModelFieldDto rule(ModelFieldDto field, String ruleType, String content) {
        ModelFieldRulesDto rule = new ModelFieldRulesDto();
        rule.setRuleType(ruleType);
        rule.setRuleContent(content);
        rule.setOperationType("add");
        field.setFieldRules(new ArrayList<>(Collections.singletonList(rule)));
        return field;
    }

    /**
     * modelName starts equal to the table name, and callers override it where it matters, as the
     * child's "items" does. pollName is fixed to "master", and the fields become a mutable list in
     * argument order.
     */
    protected static ModelInfoDto model(String modelId, String tableName, String type, ModelFieldDto... fields) {
        ModelInfoDto model = new ModelInfoDto();
        model.setModelId(modelId);
        model.setModelName(tableName);
        model.setTableName(tableName);
        model.setType(type);
        model.setOperationType("add");
        model.setSyncToTable(true);
        model.setPollName("master");
        model.setFieldList(new ArrayList<>(Arrays.asList(fields)));
        return model;
    }

    /**
     * Only the given models become the top-level save list, so children travel inside their
     * parent's DTO rather than as separate entries.
     */
    protected void save(ModelInfoDto... models) throws Exception {
        ModelSaveDto dto = new ModelSaveDto();
        dto.setSaveModelList(new ArrayList<>(Arrays.asList(models)));
        modelSaveService.saveModel(dto);
    }

    /**
     * queryForObject needs exactly one row, so a missing or repeated table name makes the test
     * fail here.
     */
    protected Long tableId(String table) {
        return jdbcTemplate.queryForObject("SELECT table_id FROM metadata_table WHERE table_name = ?", Long.class, table);
    }

    protected Long columnId(String table, String column) {
        return jdbcTemplate.queryForObject("SELECT column_id FROM metadata_column WHERE table_name = ? AND column_name = ?",
                Long.class, table, column);
    }

    /**
     * Reads the columns of the physical table in the current schema in declaration order, so
     * assertions can compare them with an exact list.
     */
    protected List<String> physicalColumns(String table) {
        return jdbcTemplate.queryForList("SELECT column_name FROM information_schema.columns"
                + " WHERE table_schema = DATABASE() AND table_name = ? ORDER BY ordinal_position", String.class, table);
    }
}
