/** Stand-in for the platform's DynamicDatasourceService: looks up the dynamic-datasource pools. */
package com.garnedor.hussar.support.datasource.support.service;

import com.baomidou.dynamic.datasource.hussar.extend.AbstractHussarDataSource;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DataSourceProperty;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DynamicDataSourceProperties;
import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Gives the configured pools of dynamic-datasource.
 */
@Service
public class DynamicDatasourceService {

    private final DynamicDataSourceProperties properties;

    public DynamicDatasourceService(DynamicDataSourceProperties properties) {
        this.properties = properties;
    }

    /**
     * The pool selected on this thread, or the primary pool when none (or an unknown one) is.
     */
    public AbstractHussarDataSource getCurrentDatasource() {
        String poolName = DynamicDataSourceContextHolder.peek();
        AbstractHussarDataSource current = StringUtils.hasText(poolName) ? getDatasourceByPoolName(poolName) : null;
        return current != null ? current : getDatasourceByPoolName(properties.getPrimary());
    }

    /**
     * The named pool, or null when no such pool is configured.
     */
    public AbstractHussarDataSource getDatasourceByPoolName(String poolName) {
        if (poolName == null || properties.getDatasource() == null) {
            return null;
        }
        DataSourceProperty property = properties.getDatasource().get(poolName);
        if (property == null) {
            return null;
        }
        return new AbstractHussarDataSource(property.getUrl()) {
        };
    }
}
