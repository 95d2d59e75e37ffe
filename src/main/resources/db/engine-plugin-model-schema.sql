CREATE TABLE IF NOT EXISTS engine_model_relationship (
    related_id BIGINT NOT NULL PRIMARY KEY,
    table_id BIGINT,
    tfmodel_id VARCHAR(128),
    tfmodel_name VARCHAR(255),
    param_name VARCHAR(255),
    parent_path VARCHAR(1024),
    relation VARCHAR(32),
    type VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS engine_model_columns (
    model_column_id BIGINT NOT NULL PRIMARY KEY,
    related_id BIGINT,
    column_id BIGINT,
    column_name VARCHAR(128),
    column_alias VARCHAR(128),
    tfmodel_column_id VARCHAR(128),
    tfmodel_id VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS engine_model_columns_rules (
    rule_id BIGINT NOT NULL PRIMARY KEY,
    related_id BIGINT,
    model_column_id BIGINT,
    column_alias VARCHAR(128),
    column_name VARCHAR(128),
    rule_type VARCHAR(16),
    rule_content TEXT,
    tfmodel_id VARCHAR(128),
    del_flag INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS engine_relationship (
    id BIGINT NOT NULL PRIMARY KEY,
    model_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS engine_relationship_join (
    id BIGINT NOT NULL PRIMARY KEY,
    model_id BIGINT,
    left_table_id BIGINT,
    right_table_id BIGINT,
    relation VARCHAR(32),
    join_type VARCHAR(32),
    create_time DATETIME(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS engine_relationship_on (
    id BIGINT NOT NULL PRIMARY KEY,
    join_id BIGINT,
    left_column_id BIGINT,
    right_column_id BIGINT,
    operator_type VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS engine_sql_model (
    id BIGINT NOT NULL PRIMARY KEY,
    tf_model_id VARCHAR(128),
    model_id BIGINT,
    sql_statement TEXT,
    json_param TEXT
);
