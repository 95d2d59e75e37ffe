/* Stand-in for the platform's TableInfoDto: a table's metadata with its columns. */
package com.garnedor.hussar.datasource.manager.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;

import java.util.List;

/**
 * A table's metadata together with its column metadata.
 */
public class TableInfoDto extends MetadataTable {

    @TableField(exist = false)
    private List<MetadataColumn> columnList;

    public List<MetadataColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<MetadataColumn> columnList) {
        this.columnList = columnList;
    }
}
