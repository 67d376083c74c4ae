-- LOG_STORE: the table that DBAppender writes through StandardFormatter's PostgreSQL insert.
CREATE TABLE IF NOT EXISTS log_store (
    priority_num           INTEGER,
    facility_num           INTEGER,
    priority_facility_num  INTEGER,
    log_timestamp_num      BIGINT,
    host_name              VARCHAR(255),
    process_name           VARCHAR(255),
    utc_offset_desc        VARCHAR(16),
    log_year_num           INTEGER,
    log_millisecond_text   VARCHAR(16),
    log_format_desc        VARCHAR(16),
    product_log_text       VARCHAR(255),
    message_format_ind     INTEGER,
    local_name_space_text  VARCHAR(255),
    event_message_code     VARCHAR(32),
    log_message_text       VARCHAR(2000),
    english_message_text   VARCHAR(2000)
);
