/*
 * Supplies the MySQL builder, which inherits all SQL generation from the base class and only
 * registers itself with the factory.
 */
package com.garnedor.hussar.support.engine.plugin.model.sqlmodel.mysql;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.builder.BasicSQLBuilder;
import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.factory.SQLModelFactory;

import org.springframework.stereotype.Component;

/**
 * <p>
 *     MYSQL SQL模型构造器
 * </p>
 *
 */
@Component
public class MysqlSQLBuilder extends BasicSQLBuilder {
    /**
     * 自动注册到工厂
     */
    public MysqlSQLBuilder() {
        // Registration runs in the constructor, so the factory can return this builder only after
        // the component has been instantiated.
        SQLModelFactory.registerSQLBuilder(DbType.MYSQL.getDb(), this);
    }
}
