/*
 * Supplies the Oracle pieces of custom SQL: its DbType name, NVL as the null-to-zero function, and
 * the double quote as the identifier quote.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Oracle 拼装自定义sql片段
 *
 */
@Service
@Lazy(false)
public class OracleCustomExpressionServiceImpl implements ICustomExpressionService {
    /**
     * Same name the model services get from DbType.getDb() and pass to CustomExpressionFactory.
     */
    @Override
    public String dbType() {
        return DbType.ORACLE.getDb();
    }

    @Override
    public String convertNullToZeroFunction() {
        return "NVL";
    }

    @Override
    public String columnSymbol() {
        return "\"";
    }
}
