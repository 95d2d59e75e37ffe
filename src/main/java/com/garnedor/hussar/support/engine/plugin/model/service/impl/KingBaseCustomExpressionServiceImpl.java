/*
 * Registers the Oracle-derived dialect under the KINGBASE_ES key and inherits every other
 * expression method from the Oracle implementation.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Kingbase自定义表达是服务impl
 *
 */
@Service
@Lazy(false)
public class KingBaseCustomExpressionServiceImpl extends OracleCustomExpressionServiceImpl {

    @Override
    public String dbType() {
        return DbType.KINGBASE_ES.getDb();
    }
}
