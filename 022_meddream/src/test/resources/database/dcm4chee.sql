-- The users and roles of a dcm4chee 2 database that the dcm4chee log-in reads (PostgreSQL, database
-- dcm4chee2); a password is stored as its SHA-1 in base64 (alice: alicepw).
DROP TABLE IF EXISTS roles, users;
CREATE TABLE users (user_id varchar(64) PRIMARY KEY, passwd varchar(64));
CREATE TABLE roles (user_id varchar(64) REFERENCES users, roles varchar(64));
INSERT INTO users VALUES ('alice', 'pXcenXUnxGz6jD4dFmSXV63E49g=');
INSERT INTO roles VALUES ('alice', 'WebUser');
