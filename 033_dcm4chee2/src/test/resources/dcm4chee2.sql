-- The plainest dcm4chee2 archive tables that the plugin's entities and queries read, and the rows
-- of the tests: two patients, two studies, three series, four images on two file systems.
DROP TABLE IF EXISTS files, filesystem, instance, series, study, patient;

CREATE TABLE patient (pk integer PRIMARY KEY, pat_id varchar(64), pat_name varchar(255));
CREATE TABLE study (pk integer PRIMARY KEY, patient_fk integer REFERENCES patient, study_iuid varchar(64),
    study_datetime timestamp, study_id varchar(16), accession_no varchar(16), study_desc varchar(64),
    mods_in_study varchar(64), created_time timestamp);
CREATE TABLE series (pk integer PRIMARY KEY, study_fk integer REFERENCES study, series_iuid varchar(64),
    series_no varchar(12), modality varchar(16), series_desc varchar(64), src_aet varchar(16));
CREATE TABLE instance (pk integer PRIMARY KEY, series_fk integer REFERENCES series, sop_iuid varchar(64),
    sop_cuid varchar(64), inst_no varchar(12));
CREATE TABLE filesystem (pk integer PRIMARY KEY, dirpath varchar(255));
CREATE TABLE files (pk integer PRIMARY KEY, instance_fk integer REFERENCES instance,
    filesystem_fk integer REFERENCES filesystem, filepath varchar(255), file_tsuid varchar(64),
    file_md5 varchar(32), created_time timestamp);

INSERT INTO patient VALUES (1, 'P1', 'Doe^John'), (2, 'P2', 'Roe^Jane');
INSERT INTO study VALUES
    (1, 1, '1.2.1', '2020-01-15 10:30:00', 'S1', 'ACC1', 'Head', 'CT\MR', '2020-01-16 08:00:00'),
    (2, 2, '1.2.2', '2021-06-01 09:00:00', 'S2', 'ACC2', 'Abdomen', 'US', '2021-06-01 12:00:00');
-- Series numbers 10 and 2: numeric order puts 2 first, text order 10.
INSERT INTO series VALUES
    (1, 1, '1.2.1.1', '10', 'CT', 'Axial', 'CTAE'),
    (2, 1, '1.2.1.2', '2', 'MR', 'T1', 'MRAE'),
    (3, 2, '1.2.2.1', '1', 'US', 'Liver', 'USAE');
INSERT INTO instance VALUES
    (1, 1, '1.2.1.1.1', '1.2.840.10008.5.1.4.1.1.2', '1'),
    (2, 1, '1.2.1.1.2', '1.2.840.10008.5.1.4.1.1.2', '2'),
    (3, 2, '1.2.1.2.1', '1.2.840.10008.5.1.4.1.1.4', '1'),
    (4, 3, '1.2.2.1.1', '1.2.840.10008.5.1.4.1.1.6.1', '1');
-- A relative directory, under the default storage path, and an absolute one that the settings map.
INSERT INTO filesystem VALUES (1, 'archive'), (2, '/mnt/pacs');
INSERT INTO files VALUES
    (1, 1, 1, '2020/1/1.dcm', '1.2.840.10008.1.2.1', 'a1', '2020-01-16 08:00:00'),
    (2, 2, 1, '2020/1/2.dcm', '1.2.840.10008.1.2.1', 'a2', '2020-01-16 08:00:00'),
    (3, 3, 1, '2020/1/3.dcm', '1.2.840.10008.1.2', 'a3', '2020-01-16 08:00:00'),
    (4, 4, 2, '2021/6/4.dcm', '1.2.840.10008.1.2.1', 'a4', '2021-06-01 12:00:00');
