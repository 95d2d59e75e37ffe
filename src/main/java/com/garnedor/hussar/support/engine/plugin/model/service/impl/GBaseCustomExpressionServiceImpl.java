/*
 * Supplies the GBase 8s dialect to the expression factory under the GBASE_8S key, using NVL for
 * null-to-zero and no identifier quoting.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * GBase自定义表达是服务impl
 *
 */
@Service
@Lazy(false)
public class GBaseCustomExpressionServiceImpl implements ICustomExpressionService {
    @Override
    public String dbType() {
        return DbType.GBASE_8S.getDb();
    }

    @Override
    public String convertNullToZeroFunction() {
        return "NVL";
    }

    @Override
    public String columnSymbol() {
        // An empty symbol leaves column names bare, so amount stays amount.
        return "";
    }

}
