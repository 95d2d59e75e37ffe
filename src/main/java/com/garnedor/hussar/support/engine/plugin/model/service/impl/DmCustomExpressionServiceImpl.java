/*
 * Supplies the DM dialect by reusing the Oracle implementation and overriding only the type key
 * and the text conversion.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * DM自定义表达是服务impl
 *
 */
@Service
@Lazy(false)
public class DmCustomExpressionServiceImpl extends OracleCustomExpressionServiceImpl {

    @Override
    public String dbType() {
        return DbType.DM.getDb();
    }

    @Override
    public String convertTextToVarchar(String columnAlias) {
        // An alias t becomes CONVERT(VARCHAR, t).
        return String.format("CONVERT(VARCHAR, %s)", columnAlias);
    }
}
