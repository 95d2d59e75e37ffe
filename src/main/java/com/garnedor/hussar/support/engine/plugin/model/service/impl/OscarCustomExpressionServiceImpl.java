/*
 * Supplies the custom SQL pieces for the OSCAR database type: its DbType name, COALESCE for
 * null-to-zero, and the double quote as the identifier quote.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 神州通用 oscar 数据库拼装自定义sql片段
 *
 */
@Service
@Lazy(false)
public class OscarCustomExpressionServiceImpl implements ICustomExpressionService {
    /**
     * Same name the model services get from DbType.getDb() and pass to CustomExpressionFactory.
     */
    @Override
    public String dbType() {
        return DbType.OSCAR.getDb();
    }

    @Override
    public String convertNullToZeroFunction() {
        return "COALESCE";
    }

    @Override
    public String columnSymbol() {
        return "\"";
    }
}
