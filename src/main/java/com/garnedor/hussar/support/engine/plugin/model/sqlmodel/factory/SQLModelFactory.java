/*
 * Keeps a static registry that maps a database-type string to a builder. Builders fill it by
 * registering themselves, and callers read it to get the builder for a database.
 */
package com.garnedor.hussar.support.engine.plugin.model.sqlmodel.factory;

import com.garnedor.hussar.support.engine.plugin.model.sqlmodel.builder.BasicSQLBuilder;

import java.util.HashMap;
import java.util.Map;

public class SQLModelFactory {

    private SQLModelFactory() {

    }

    /**
     * 各种数据库的SQL模型构造器，采用单例设计模式
     */
    private static Map<String, BasicSQLBuilder> BUILDERS = new HashMap<>();

    /**
     * 记录构造器
     * @param dbType 数据库
     * @param builder 构造器单例
     */
    public static void registerSQLBuilder(String dbType, BasicSQLBuilder builder) {
        // Registering the same key again replaces the earlier builder.
        BUILDERS.put(dbType, builder);
    }

    /**
     * 获取构造器单例
     * @param dbType 数据库
     * @return 构造器单例
     */
    public static BasicSQLBuilder getSQLBuilder(String dbType) {
        // Returns null for a type that has never been registered.
        return BUILDERS.get(dbType);
    }
}
