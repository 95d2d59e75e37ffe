/** Stand-in for the platform's CodePlusDto: one request for a code of a code rule. */
package com.garnedor.hussar.code.plus.dto;

import java.util.Map;

/**
 * A code rule and the values of its ${var} variables.
 */
public class CodePlusDto {

    private String ruleCode;

    private Map<String, Object> variableMap;

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    public Map<String, Object> getVariableMap() {
        return variableMap;
    }

    public void setVariableMap(Map<String, Object> variableMap) {
        this.variableMap = variableMap;
    }
}
