-- Report store of the back end (022's ReportConfiguration migrates it with Flyway from classpath:/report/db/h2).
CREATE TABLE report (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    study_uid VARCHAR,
    storage_id VARCHAR,
    content VARCHAR,
    user_name VARCHAR,
    created TIMESTAMP
);

CREATE TABLE attachment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_name VARCHAR,
    mime_type VARCHAR,
    size BIGINT,
    data BLOB
);

-- Versions of one report share their attachments: an attachment may stand under several reports.
CREATE TABLE report_attachment (
    report_id BIGINT NOT NULL REFERENCES report (id),
    attachment_id BIGINT NOT NULL REFERENCES attachment (id)
);

CREATE TABLE template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    node VARCHAR,
    name VARCHAR,
    content VARCHAR,
    user_name VARCHAR
);
