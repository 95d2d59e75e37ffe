/*
 * Holds one publicly reachable prefix string used by SQL modelling code.
 */
package com.garnedor.hussar.support.engine.plugin.model.constant;

/**
 * SQL建模常量
 *
 */
public class SQLModelConstant {
	
	public static String DATA_ACCESS_SQL_PREFIX = "SC_";
	
}
