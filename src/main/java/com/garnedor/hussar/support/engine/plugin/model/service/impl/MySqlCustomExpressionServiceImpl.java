/*
 * Supplies the MySQL pieces of custom SQL: its DbType name, IFNULL as the null-to-zero function,
 * and the backquote as the identifier quote.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * MySql 拼装自定义sql片段
 *
 */
@Service
@Lazy(false)
public class MySqlCustomExpressionServiceImpl implements ICustomExpressionService {
    /**
     * Same name the model services get from DbType.getDb() and pass to CustomExpressionFactory.
     */
    @Override
    public String dbType() {
        return DbType.MYSQL.getDb();
    }

    @Override
    public String convertNullToZeroFunction() {
        return "IFNULL";
    }

    @Override
    public String columnSymbol() {
        return "`";
    }
}
