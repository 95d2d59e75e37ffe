/*
 * Checks that an edit to a saved single-table model adds a new synced column without rebuilding
 * the table, its metadata or its model relationship. It also checks that a title rule sent with
 * operation add fills titles, while the same rule with operation none leaves them empty. The test
 * saves the model and seeds two rows, then saves edits built by edited(). edited() resends every
 * saved field as unchanged and unsynced, so only the added field can alter the table. The table id
 * and relationship id are read before the edit so the assertions can show both are still the same
 * afterwards.
 */
package com.garnedor.hussar.support.engine.plugin.model;

import com.garnedor.hussar.support.engine.api.dto.ModelFieldDto;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelRelationshipService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Issue 3, job 2: a saved model edited through ModelSaveService.
 */
class ModelEditTest extends EngineTestSupport {

    /**
     * Template filled per row from the name and id columns; for row 1, named alpha, it gives
     * alpha#1.
     */
    private static final String TITLE_RULE = "{\"template\": \"${name}#${id}\"}";

    @Autowired
    private ModelRelationshipService modelRelationshipService;

    @Test
    void editAddsColumnKeepsRelationshipAndUpdatesTitles() throws Exception {
        String tfModelId = uid();
        String table = "me_doc_" + tfModelId;
        save(model(tfModelId, table, "single", field("id", "bigint", "20", "primary"),
                field("form_id", "bigint", "20", "formId"), field("name", "varchar", "64", null),
                field("title", "varchar", "128", null)));
        Long tableId = tableId(table);
        Long relatedId = modelRelationshipService.getModelRelationship(tfModelId).getRelatedId();
        // Row 1 gets form_id equal to the numeric tfModelId and row 2 gets form_id 1, so only row
        // 1 belongs to this model's form; parseLong throws unless uid() returns digits.
        jdbcTemplate.update("INSERT INTO " + table + " (id, form_id, name) VALUES (1, ?, 'alpha'), (2, 1, 'beta')",
                Long.parseLong(tfModelId));

        // Edit: the saved fields untouched, one synced field added, a title rule added.
        save(edited(tfModelId, table, "add", field("code", "varchar", "32", null)));

        // The column order in the physical table and in metadata_column shows code was appended
        // after the existing four columns.
        assertEquals(Arrays.asList("id", "form_id", "name", "title", "code"), physicalColumns(table));
        assertEquals(tableId, tableId(table));
        assertEquals(Arrays.asList("id", "form_id", "name", "title", "code"), jdbcTemplate.queryForList(
                "SELECT column_name FROM metadata_column WHERE table_id = ? ORDER BY column_id", String.class, tableId));
        assertEquals(relatedId, modelRelationshipService.getModelRelationship(tfModelId).getRelatedId());
        // Five rows under the same related id are the four saved fields plus code, so resending
        // the saved fields did not add them again.
        assertEquals(5, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM engine_model_columns WHERE related_id = ?",
                Integer.class, relatedId));
        // batchUpdateTitle ran: the rows of this form got their title, other rows none.
        assertEquals("alpha#1", title(table, 1));
        // Row 2 has form_id 1 rather than this model's id, so the title update skipped it.
        assertNull(title(table, 2));

        // A title rule that comes with operation "none" does not refresh the titles.
        jdbcTemplate.update("UPDATE " + table + " SET title = NULL");
        save(edited(tfModelId, table, "none", null));
        assertNull(title(table, 1));
    }

    /** The saved model as an edit: its fields with operation none, the title rule, an optional new field. */
    private static ModelInfoDto edited(String tfModelId, String table, String ruleOperation, ModelFieldDto added) {
        // Rule type 3 carries the title template, and its operation is then set from the caller,
        // which decides whether the save refreshes titles.
        ModelFieldDto title = rule(field("title", "varchar", "128", null), "3", TITLE_RULE);
        title.getFieldRules().get(0).setOperationType(ruleOperation);
        ModelInfoDto model = model(tfModelId, table, "single", field("id", "bigint", "20", "primary"),
                field("form_id", "bigint", "20", "formId"), field("name", "varchar", "64", null), title);
        // Applies to the title field as well, so its rule operation is the only thing in the
        // resent fields that differs between the two edits.
        model.getFieldList().forEach(f -> {
            f.setOperationType("none");
            f.setSyncToTable(false);
        });
        // Null means no new field, as in the test's second edit.
        if (added != null) {
            model.getFieldList().add(added);
        }
        model.setOperationType("edit");
        return model;
    }

    private String title(String table, int id) {
        return jdbcTemplate.queryForObject("SELECT title FROM " + table + " WHERE id = ?", String.class, id);
    }
}
