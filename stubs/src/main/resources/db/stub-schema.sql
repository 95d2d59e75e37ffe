-- Stand-in tables of the platform: table and column metadata, node business and API names.
CREATE TABLE IF NOT EXISTS metadata_table (
    table_id BIGINT NOT NULL PRIMARY KEY,
    table_name VARCHAR(128),
    table_alias VARCHAR(255),
    table_dec VARCHAR(512),
    datasource_id VARCHAR(64),
    poll_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS metadata_column (
    column_id BIGINT NOT NULL PRIMARY KEY,
    table_id BIGINT,
    table_name VARCHAR(128),
    column_name VARCHAR(128),
    column_alias VARCHAR(128),
    column_comment VARCHAR(512),
    data_type VARCHAR(64),
    data_length VARCHAR(32),
    data_is_empty VARCHAR(8),
    default_value VARCHAR(255),
    java_type VARCHAR(255),
    jdbc_type VARCHAR(64),
    purpose VARCHAR(32),
    primarys VARCHAR(8)
);

CREATE TABLE IF NOT EXISTS engine_node_business (
    id BIGINT NOT NULL PRIMARY KEY,
    model_id BIGINT,
    node_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS api_naming (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    service_name VARCHAR(255)
);
