-- The users of the Edge log-in and the image volumes it looks up (PostgreSQL, database edge): an
-- authority without the ROLE_ prefix lists the user's storage AE titles, separated by backslashes.
DROP TABLE IF EXISTS img_volumes, edge_roles, edge_users;
CREATE TABLE edge_users (username varchar(64) PRIMARY KEY, password varchar(64), enabled boolean);
CREATE TABLE edge_roles (username varchar(64) REFERENCES edge_users, authority varchar(128));
CREATE TABLE img_volumes (vol_id_n integer PRIMARY KEY, vol_aet_vc varchar(16));
INSERT INTO edge_users VALUES ('alice', 'alicepw', true);
INSERT INTO edge_roles VALUES ('alice', 'ROLE_SEARCH'), ('alice', 'STORE1\STORE2');
INSERT INTO img_volumes VALUES (1, 'STORE1'), (2, 'STORE2'), (3, 'OTHER');
