/* Stand-in for the platform's HussarDdlService: creates and alters physical tables and indexes. */
package com.garnedor.hussar.datasource.manager.api.service;

import com.garnedor.hussar.datasource.manager.api.model.ColumnInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.IndexInfoDto;
import com.garnedor.hussar.datasource.manager.api.model.MetadataParam;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Runs the DDL of a model's table on the current datasource (MySQL dialect). Identifiers are
 * quoted with backticks; a param with no table or no columns does nothing.
 */
@Service
public class HussarDdlService {

    private static final Pattern DATA_TYPE = Pattern.compile("[A-Za-z][A-Za-z ]*");
    private static final Pattern DATA_LENGTH = Pattern.compile("\\d+(\\s*,\\s*\\d+)?");

    private final JdbcTemplate jdbcTemplate;

    public HussarDdlService(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * Creates the table (unless it exists) with its columns; the columns with pk "1" form the
     * primary key.
     *
     * @param param the table and its columns
     * @throws SQLException declared for the callers; failures come as DataAccessException
     */
    public void createTable(MetadataParam param) throws SQLException {
        if (!hasColumns(param)) {
            return;
        }
        List<String> parts = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (ColumnInfoDto column : param.getColumnInfo()) {
            parts.add(columnDefinition(column));
            if ("1".equals(column.getPk())) {
                keys.add(quote(column.getColumnName()));
            }
        }
        if (!keys.isEmpty()) {
            parts.add("PRIMARY KEY (" + String.join(", ", keys) + ")");
        }
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS " + quote(param.getTableInfo().getTableName())
                + " (" + String.join(", ", parts) + ")");
    }

    /**
     * Alters the table: columns of the param not among the old columns (by name, ignoring case)
     * are added, the others modified.
     *
     * @param param      the table and its columns
     * @param oldColumns the columns the table already has
     * @param tableName  the table to alter
     * @throws SQLException declared for the callers; failures come as DataAccessException
     */
    public void editTable(MetadataParam param, List<ColumnInfoDto> oldColumns, String tableName)
            throws SQLException {
        if (!hasColumns(param)) {
            return;
        }
        Set<String> oldNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (oldColumns != null) {
            for (ColumnInfoDto column : oldColumns) {
                if (column.getColumnName() != null) {
                    oldNames.add(column.getColumnName());
                }
            }
        }
        List<String> parts = new ArrayList<>();
        for (ColumnInfoDto column : param.getColumnInfo()) {
            String action = oldNames.contains(column.getColumnName()) ? "MODIFY COLUMN " : "ADD COLUMN ";
            parts.add(action + columnDefinition(column));
        }
        String table = tableName != null ? tableName : param.getTableInfo().getTableName();
        jdbcTemplate.execute("ALTER TABLE " + quote(table) + " " + String.join(", ", parts));
    }

    /**
     * Drops the deleteIdxs indexes the table has, then creates the indexInfo indexes it lacks.
     *
     * @param param the table and its indexes
     * @throws SQLException declared for the callers; failures come as DataAccessException
     */
    public void updateIndex(MetadataParam param) throws SQLException {
        if (!hasColumns(param) || (isEmpty(param.getIndexInfo()) && isEmpty(param.getDeleteIdxs()))) {
            return;
        }
        String table = quote(param.getTableInfo().getTableName());
        Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        existing.addAll(jdbcTemplate.queryForList("SELECT DISTINCT index_name FROM information_schema.statistics"
                + " WHERE table_schema = DATABASE() AND table_name = ?", String.class,
                param.getTableInfo().getTableName()));
        if (param.getDeleteIdxs() != null) {
            for (IndexInfoDto index : param.getDeleteIdxs()) {
                if (index.getIndexName() != null && existing.remove(index.getIndexName())) {
                    jdbcTemplate.execute("DROP INDEX " + quote(index.getIndexName()) + " ON " + table);
                }
            }
        }
        if (param.getIndexInfo() != null) {
            for (IndexInfoDto index : param.getIndexInfo()) {
                if (index.getIndexName() == null || existing.contains(index.getIndexName())) {
                    continue;
                }
                List<String> columns = new ArrayList<>();
                for (String column : String.valueOf(index.getIndexColumns()).split(",")) {
                    if (!column.trim().isEmpty()) {
                        columns.add(quote(column.trim()));
                    }
                }
                jdbcTemplate.execute("CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX "
                        + quote(index.getIndexName()) + " ON " + table + " (" + String.join(", ", columns) + ")");
                existing.add(index.getIndexName());
            }
        }
    }

    private static boolean hasColumns(MetadataParam param) {
        return param != null && param.getTableInfo() != null && !isEmpty(param.getColumnInfo());
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** `name` type[(length)], the type and length checked, since they cannot be parameters. */
    private static String columnDefinition(ColumnInfoDto column) {
        String type = column.getDataType() == null ? "" : column.getDataType().trim();
        if (!DATA_TYPE.matcher(type).matches()) {
            throw new IllegalArgumentException("invalid data type of column " + column.getColumnName() + ": " + type);
        }
        String definition = quote(column.getColumnName()) + " " + type.toLowerCase(Locale.ROOT);
        String length = column.getDataLength() == null ? "" : column.getDataLength().trim();
        if (!length.isEmpty()) {
            if (!DATA_LENGTH.matcher(length).matches()) {
                throw new IllegalArgumentException("invalid length of column " + column.getColumnName() + ": " + length);
            }
            definition += "(" + length.replaceAll("\\s", "") + ")";
        }
        return definition;
    }

    private static String quote(String identifier) {
        if (identifier == null || identifier.trim().isEmpty()) {
            throw new IllegalArgumentException("blank identifier");
        }
        return "`" + identifier.replace("`", "``") + "`";
    }
}
