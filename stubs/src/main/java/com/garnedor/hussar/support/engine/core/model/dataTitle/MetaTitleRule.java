/** Stand-in for the platform's MetaTitleRule: a title rule's content and its formatting. */
package com.garnedor.hussar.support.engine.core.model.dataTitle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.parsing.GenericTokenParser;

/**
 * Title rule content, as JSON {"template": "... ${columnAlias} ..."}.
 */
public class MetaTitleRule {

    private String template;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * The template of the rule content, or null when the content or its template is blank.
     * Content that is not a JSON object fails with a HussarException naming the model.
     */
    public static String parse(String content, String tfModelId) {
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        MetaTitleRule rule;
        try {
            rule = JSON.parseObject(content, MetaTitleRule.class);
        } catch (JSONException e) {
            throw new HussarException("Invalid title rule of model " + tfModelId + ": " + e.getMessage());
        }
        if (rule == null || rule.getTemplate() == null || rule.getTemplate().trim().isEmpty()) {
            return null;
        }
        return rule.getTemplate();
    }

    /**
     * Alias to row value for each listed alias, in list order; the map may be changed by the
     * caller. The extra argument is unused.
     */
    public static Map<String, Object> getTitleParam(List<String> params, Map<String, Object> row, Object extra) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (params != null) {
            for (String alias : params) {
                result.put(alias, row == null ? null : row.get(alias));
            }
        }
        return result;
    }

    /**
     * The template (the rule's own when null) with each ${alias} filled from the row; a missing
     * or null value gives empty text. The extra argument is unused.
     */
    public static String titleFormat(String template, MetaTitleRule rule, Map<String, Object> row, Object extra) {
        String text = template != null ? template : (rule == null ? null : rule.getTemplate());
        return new GenericTokenParser("${", "}", alias -> {
            Object value = row == null ? null : row.get(alias);
            return value == null ? "" : String.valueOf(value);
        }).parse(text);
    }
}
