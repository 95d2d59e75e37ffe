/*
 * Supplies the Gauss dialect to the expression factory under the GAUSS key, using COALESCE for
 * null-to-zero and double quotes around identifiers.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Gauss自定义表达是服务impl
 *
 */
@Service
@Lazy(false)
public class GaussCustomExpressionServiceImpl implements ICustomExpressionService {
    @Override
    public String dbType() {
        return DbType.GAUSS.getDb();
    }

    @Override
    public String convertNullToZeroFunction() {
        return "COALESCE";
    }
    @Override
    public String columnSymbol() {
        // buildColumnWithSymbol emits column amount as "amount".
        return "\"";
    }
}
