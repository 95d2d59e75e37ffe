/*
 * Defines how model SQL fragments adapt to a database dialect. Each implementation supplies its
 * type key, its null-to-zero function and its identifier quote, and the default methods combine
 * these into accumulate/deduct expressions and quoted column lists.
 */
package com.garnedor.hussar.support.engine.plugin.model.service;

import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义sql表达式服务
 *
 */
public interface ICustomExpressionService {

    /**
     * 数据库类型
     */
    String dbType();

    /**
     * 构建累加/累减表达式
     */
    default String buildAddAndSubExpression(String type,Long columnId,String value){
        // With COALESCE, type acc, columnId 5 and value 3, the result is COALESCE(${5}, 0) + 3;
        // any type other than acc or ded yields null.
        if ("acc".equals(type)){
            return convertNullToZeroFunction()+String.format("(${%s}, 0) + %s",columnId,value);
        }
        if ("ded".equals(type)){
            return convertNullToZeroFunction()+String.format("(${%s}, 0) - %s",columnId,value);
        }
        return null;
    }

    default String buildColumnSqlWithSymbol(List<String> columnNames){
        List<String> colName = new ArrayList<>();
        for (String columnName : columnNames) {
            // Blank names are dropped so the joined list has no empty entries.
            if (HussarUtils.isBlank(columnName)){
                continue;
            }
            colName.add(buildColumnWithSymbol(columnName));
        }
        return HussarUtils.join(colName);
    }
    default String buildColumnWithSymbol(String columnName){
        if (HussarUtils.isBlank(columnName)){
            return columnName;
        }
        return columnSymbol() + columnName + columnSymbol();
    }

    /**
     * 空值转0 函数
     */
    String convertNullToZeroFunction();

    /**
     * 字段名符号
     */
    String columnSymbol();

    /**
     * 字段别名特性 转换为 数据类型
     */
    default String convertTextToVarchar(String columnAlias){
        return columnAlias;
    }
}
