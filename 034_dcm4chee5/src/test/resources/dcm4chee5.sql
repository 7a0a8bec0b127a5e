-- The plainest dcm4chee5 archive tables that the plugin's entities and queries read, and the rows
-- of the tests: two patients, two studies, three series, four images on two storages.
DROP TABLE IF EXISTS location, instance, series, study, patient, patient_id, person_name;

CREATE TABLE person_name (pk integer PRIMARY KEY,
    family_name varchar(64), given_name varchar(64), middle_name varchar(64), name_prefix varchar(64), name_suffix varchar(64),
    i_family_name varchar(64), i_given_name varchar(64), i_middle_name varchar(64), i_name_prefix varchar(64), i_name_suffix varchar(64),
    p_family_name varchar(64), p_given_name varchar(64), p_middle_name varchar(64), p_name_prefix varchar(64), p_name_suffix varchar(64));
CREATE TABLE patient_id (pk integer PRIMARY KEY, pat_id varchar(64));
CREATE TABLE patient (pk integer PRIMARY KEY, patient_id_fk integer REFERENCES patient_id,
    pat_name_fk integer REFERENCES person_name);
CREATE TABLE study (pk integer PRIMARY KEY, patient_fk integer REFERENCES patient,
    ref_phys_name_fk integer REFERENCES person_name, study_iuid varchar(64), study_date varchar(8),
    study_time varchar(16), accession_no varchar(16), study_desc varchar(64), study_id varchar(16),
    created_time timestamp);
CREATE TABLE series (pk integer PRIMARY KEY, study_fk integer REFERENCES study, series_iuid varchar(64),
    series_no integer, modality varchar(16), series_desc varchar(64), src_aet varchar(16));
CREATE TABLE instance (pk integer PRIMARY KEY, series_fk integer REFERENCES series, sop_iuid varchar(64),
    sop_cuid varchar(64), inst_no integer, num_frames integer);
CREATE TABLE location (pk integer PRIMARY KEY, instance_fk integer REFERENCES instance,
    storage_id varchar(64), storage_path varchar(255), tsuid varchar(64));

-- Empty name parts are stored as '*'.
INSERT INTO person_name (pk, family_name, given_name, middle_name, name_prefix, name_suffix)
    VALUES (1, 'Doe', 'John', '*', '*', '*'), (2, 'Roe', 'Jane', '*', '*', '*');
INSERT INTO patient_id VALUES (1, 'P1'), (2, 'P2');
INSERT INTO patient VALUES (1, 1, 1), (2, 2, 2);
INSERT INTO study VALUES
    (1, 1, NULL, '1.2.1', '20200115', '103000', 'ACC1', 'Head', 'S1', '2020-01-16 08:00:00.5'),
    (2, 2, NULL, '1.2.2', '20210601', '090000', 'ACC2', 'Abdomen', 'S2', '2021-06-01 12:00:00');
-- Series numbers 10 and 2: numeric order puts 2 first.
INSERT INTO series VALUES
    (1, 1, '1.2.1.1', 10, 'CT', 'Axial', 'CTAE'),
    (2, 1, '1.2.1.2', 2, 'MR', 'T1', 'MRAE'),
    (3, 2, '1.2.2.1', 1, 'US', 'Liver', 'USAE');
INSERT INTO instance VALUES
    (1, 1, '1.2.1.1.1', '1.2.840.10008.5.1.4.1.1.2', 1, 1),
    (2, 1, '1.2.1.1.2', '1.2.840.10008.5.1.4.1.1.2', 2, 1),
    (3, 2, '1.2.1.2.1', '1.2.840.10008.5.1.4.1.1.4', 1, 3),
    (4, 3, '1.2.2.1.1', '1.2.840.10008.5.1.4.1.1.6.1', 1, 1);
INSERT INTO location VALUES
    (1, 1, 'fs1', '2020/1/1.dcm', '1.2.840.10008.1.2.1'),
    (2, 2, 'fs1', '2020/1/2.dcm', '1.2.840.10008.1.2.1'),
    (3, 3, 'fs1', '2020/1/3.dcm', '1.2.840.10008.1.2'),
    (4, 4, 'fs2', '2021/6/4.dcm', '1.2.840.10008.1.2.1');
