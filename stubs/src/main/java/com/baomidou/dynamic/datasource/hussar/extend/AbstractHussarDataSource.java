/** Stand-in for the platform's AbstractHussarDataSource: a pool as the platform sees it. */
package com.baomidou.dynamic.datasource.hussar.extend;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;

/**
 * A data source pool, known by its JDBC URL.
 */
public abstract class AbstractHussarDataSource {

    private final String url;

    protected AbstractHussarDataSource(String url) {
        this.url = url;
    }

    /**
     * The database type read from the pool's JDBC URL.
     */
    public DbType getDbType() {
        return JdbcUtils.getDbType(url);
    }
}
