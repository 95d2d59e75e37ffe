/** Stand-in for the platform's EngineDdlSqlUtil: MyBatis dynamic SQL and ${...} token helpers. */
package com.garnedor.hussar.datasource.manager.plugin.ddl.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.GenericTokenParser;
import org.apache.ibatis.parsing.TokenHandler;
import org.apache.ibatis.scripting.xmltags.DynamicSqlSource;
import org.apache.ibatis.scripting.xmltags.StaticTextSqlNode;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;

/**
 * Turns SQL text written with MyBatis's dynamic syntax into bound SQL.
 */
public final class EngineDdlSqlUtil {

    /**
     * Stands for "$" of "${" while MyBatis parses, so ${...} placeholders come out as written
     * (a private-use character, legal in XML).
     */
    private static final String DOLLAR_MASK = "\uE000";

    private EngineDdlSqlUtil() {
    }

    /**
     * The bound SQL of the text: dynamic tags (when the text parses as an XML script) evaluated and
     * each #{...} turned into "?", with the params bound under paramName (e.g. #{param.x}).
     * ${...} placeholders are left as written. Text that is not well-formed XML, such as
     * "a &lt; b", is taken as plain SQL.
     */
    public static BoundSql getDynamicSqlSource(String sql, Map<String, Object> params, String paramName) {
        Configuration configuration = new Configuration();
        String masked = sql.replace("${", DOLLAR_MASK + "{");
        SqlSource sqlSource;
        try {
            sqlSource = new XMLLanguageDriver().createSqlSource(configuration,
                    "<script>" + masked + "</script>", Map.class);
        } catch (BuilderException e) {
            sqlSource = new DynamicSqlSource(configuration, new StaticTextSqlNode(masked));
        }
        Map<String, Object> parameterObject = new HashMap<>();
        parameterObject.put(paramName, params);
        BoundSql boundSql = sqlSource.getBoundSql(parameterObject);
        return new BoundSql(configuration, boundSql.getSql().replace(DOLLAR_MASK + "{", "${"),
                boundSql.getParameterMappings(), parameterObject);
    }

    /**
     * MyBatis's token parser for ${...} placeholders, each replaced by the handler's text.
     */
    public static GenericTokenParser getGenericTokenParser(TokenHandler handler) {
        return new GenericTokenParser("${", "}", handler);
    }
}
