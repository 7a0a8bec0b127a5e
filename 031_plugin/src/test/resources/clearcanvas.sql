-- The plainest ClearCanvas tables that the plugin's entities and queries read.
DROP TABLE IF EXISTS Series;
DROP TABLE IF EXISTS Study;
DROP TABLE IF EXISTS Patient;
DROP TABLE IF EXISTS FileSystemStudyStorage;
DROP TABLE IF EXISTS StudyStorage;
DROP TABLE IF EXISTS ServerPartition;
DROP TABLE IF EXISTS Filesystem;
CREATE TABLE Filesystem (GUID VARCHAR(36) PRIMARY KEY, FilesystemPath VARCHAR(255));
CREATE TABLE ServerPartition (GUID VARCHAR(36) PRIMARY KEY, PartitionFolder VARCHAR(64));
CREATE TABLE StudyStorage (GUID VARCHAR(36) PRIMARY KEY, ServerPartitionGUID VARCHAR(36), InsertTime TIMESTAMP);
CREATE TABLE FileSystemStudyStorage (GUID VARCHAR(36) PRIMARY KEY, StudyStorageGUID VARCHAR(36), FilesystemGUID VARCHAR(36),
  StudyFolder VARCHAR(64));
CREATE TABLE Patient (GUID VARCHAR(36) PRIMARY KEY, PatientsName VARCHAR(64), PatientId VARCHAR(64));
CREATE TABLE Study (GUID VARCHAR(36) PRIMARY KEY, StudyStorageGUID VARCHAR(36), PatientGUID VARCHAR(36),
  StudyInstanceUid VARCHAR(64), StudyDate VARCHAR(8), StudyTime VARCHAR(16), AccessionNumber VARCHAR(16), StudyId VARCHAR(16),
  StudyDescription VARCHAR(64), ReferringPhysiciansName VARCHAR(64));
CREATE TABLE Series (GUID VARCHAR(36) PRIMARY KEY, StudyGUID VARCHAR(36), SeriesInstanceUid VARCHAR(64), Modality VARCHAR(16),
  SeriesNumber VARCHAR(12), SeriesDescription VARCHAR(64), SourceApplicationEntityTitle VARCHAR(16))
