/** Stand-in for the platform's ISysCodeRuleService: hands out serial codes, counted in memory. */
package com.garnedor.hussar.code.plus.service;

import com.garnedor.hussar.code.plus.dto.CodePlusDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.ibatis.parsing.GenericTokenParser;
import org.springframework.stereotype.Service;

/**
 * Gives codes made of the rule code, with each ${var} filled from the request's variables, and a
 * running number per resulting prefix, four digits zero-padded ("ORD-${dept}-" with dept A gives
 * ORD-A-0001, then ORD-A-0002). Counters live in memory and restart with the process.
 */
@Service
public class ISysCodeRuleService {

    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    /**
     * One new code for the request.
     */
    public String getCurrentCode(CodePlusDto request) {
        Map<String, Object> variables = request.getVariableMap();
        // A variable that is missing or null is filled with empty text.
        String prefix = new GenericTokenParser("${", "}", name -> {
            Object value = variables == null ? null : variables.get(name);
            return value == null ? "" : String.valueOf(value);
        }).parse(request.getRuleCode());
        long next = counters.computeIfAbsent(prefix, k -> new AtomicLong()).incrementAndGet();
        return prefix + String.format("%04d", next);
    }

    /**
     * One new code per request, in request order.
     */
    public List<String> getBatchCurrentCodes(List<CodePlusDto> requests) {
        List<String> codes = new ArrayList<>();
        if (requests != null) {
            for (CodePlusDto request : requests) {
                codes.add(getCurrentCode(request));
            }
        }
        return codes;
    }
}
