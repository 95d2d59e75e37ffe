/*
 * Resolves the SQL dialect helper for a database type. On first use it gathers every
 * ICustomExpressionService bean from the Spring context into a map keyed by each bean's dbType(),
 * then answers all later lookups from that cached map. getCustomExpression is the entry point, and
 * getOrCreateMap builds the map only once.
 */
package com.garnedor.hussar.support.engine.plugin.model.factory;

import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 自定义表达是服务工厂
 *
 */
public class CustomExpressionFactory {
    /**
     * 自定义表达式服务Map
     */
    private static volatile Map<String , ICustomExpressionService> customExpressionServiceMap;
    private static SpringContextUtil context;
    /**
     * 双重检查锁 + volatile 首次加载后的运行效率更高
     */
    private static Map<String , ICustomExpressionService> getOrCreateMap(){
        if (customExpressionServiceMap == null) {
            synchronized(CustomExpressionFactory.class) {
                if (customExpressionServiceMap == null) {
                    // When two beans report the same dbType, the merge function keeps the one met
                    // first.
                    Map<String, ICustomExpressionService> beanMap = SpringContextUtil.getApplicationContext().getBeanProvider(ICustomExpressionService.class).stream()
                            .collect(Collectors.toMap(ICustomExpressionService::dbType, Function.identity(), (o1, o2) -> o1));
                    customExpressionServiceMap = beanMap;
                }
            }
        }
        return customExpressionServiceMap;
    }

    public static ICustomExpressionService getCustomExpression(String dbType) {
        final Map<String, ICustomExpressionService> map = getOrCreateMap();
        // An unknown or null dbType falls back to the MySQL entry, which is null if no bean
        // reports that type.
        return map.getOrDefault(dbType, map.get(DbType.MYSQL.getDb()));
    }




}
