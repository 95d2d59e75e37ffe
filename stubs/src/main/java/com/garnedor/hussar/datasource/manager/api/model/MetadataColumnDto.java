/* Stand-in for the platform's MetadataColumnDto: column metadata with its table's pool name. */
package com.garnedor.hussar.datasource.manager.api.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;

/**
 * Column metadata plus the datasource pool of its table.
 */
public class MetadataColumnDto extends MetadataColumn {

    @TableField(exist = false)
    private String pollName;

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    /**
     * The Java class named by javaType, or Object when javaType is blank.
     *
     * @return the class of the column's values
     * @throws ClassNotFoundException when javaType names no class
     */
    public Class<?> javaType() throws ClassNotFoundException {
        String javaType = getJavaType();
        if (javaType == null || javaType.trim().isEmpty()) {
            return Object.class;
        }
        return Class.forName(javaType.trim());
    }
}
