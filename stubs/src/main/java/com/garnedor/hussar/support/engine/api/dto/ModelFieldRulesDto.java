/* Stand-in for the platform's ModelFieldRulesDto: a rule on a field of a save request. */
package com.garnedor.hussar.support.engine.api.dto;

/**
 * A rule on a model field (type "2" serial number, "3" title, "4" summary ...) with its JSON
 * content and its operation.
 */
public class ModelFieldRulesDto {

    private String ruleType;

    private String ruleContent;

    private String operationType;

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
