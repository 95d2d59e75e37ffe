/** Stand-in for the platform's ApiNamingService: removes published API names. */
package com.garnedor.hussar.support.choreo.api.service;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Keeps the names of published API services (table api_naming).
 */
@Service
public class ApiNamingService {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ApiNamingService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    /**
     * Deletes the rows of the given service names; a null or empty list deletes nothing.
     */
    public void deleteByServiceName(List<String> serviceNames) {
        if (serviceNames == null || serviceNames.isEmpty()) {
            return;
        }
        jdbcTemplate.update("DELETE FROM api_naming WHERE service_name IN (:names)",
                new MapSqlParameterSource("names", serviceNames));
    }
}
