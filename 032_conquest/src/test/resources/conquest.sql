-- The plainest Conquest tables that the plugin's entities and queries read (MariaDB, MySQL or PostgreSQL).
DROP TABLE IF EXISTS DICOMImages;
DROP TABLE IF EXISTS DICOMSeries;
DROP TABLE IF EXISTS DICOMStudies;
DROP TABLE IF EXISTS DICOMPatients;
CREATE TABLE DICOMPatients (PatientID VARCHAR(64) PRIMARY KEY, PatientNam VARCHAR(64));
CREATE TABLE DICOMStudies (StudyInsta VARCHAR(64) PRIMARY KEY, StudyID VARCHAR(16), PatientID VARCHAR(64),
  StudyDate VARCHAR(8), StudyTime VARCHAR(16), StudyDescr VARCHAR(64), AccessionN VARCHAR(16), ReferPhysi VARCHAR(64));
CREATE TABLE DICOMSeries (SeriesInst VARCHAR(64) PRIMARY KEY, StudyInsta VARCHAR(64), SeriesNumb VARCHAR(12),
  SeriesDesc VARCHAR(64), Modality VARCHAR(16));
CREATE TABLE DICOMImages (SOPInstanc VARCHAR(64) PRIMARY KEY, SeriesInst VARCHAR(64), SOPClassUI VARCHAR(64),
  ImageNumbe VARCHAR(12), NumberOfFr INTEGER, BitsStored INTEGER, ObjectFile VARCHAR(255), DeviceName VARCHAR(32))
