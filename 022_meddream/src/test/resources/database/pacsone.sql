-- The roles that the PacsOne log-in reads for a database account (MariaDB, database pacsone): the
-- private-data right and the user's names, as authorities.
DROP TABLE IF EXISTS user_roles;
CREATE TABLE user_roles (username VARCHAR(64), role VARCHAR(64));
INSERT INTO user_roles VALUES ('pacs', 'ROLE_VIEW_PRIVATE'), ('pacs', 'ROLE_FIRST_NAME_Pat'), ('pacs', 'ROLE_LAST_NAME_Smith');
