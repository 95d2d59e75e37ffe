/** Stand-in for the platform's ModelSerialRule: a serial-number rule's content. */
package com.garnedor.hussar.support.engine.core.model.dataTitle;

import java.util.List;

/**
 * Serial rule content, as JSON {"code": "&lt;code rule&gt;", "params": ["&lt;alias&gt;", ...]}: the
 * code rule and the column aliases whose values fill its variables.
 */
public class ModelSerialRule {

    private String code;

    private List<String> params;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }
}
