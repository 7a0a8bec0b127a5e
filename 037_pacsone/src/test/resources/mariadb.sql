-- The plainest PacsOne tables that the plugin's entities and queries read (MariaDB or MySQL).
DROP TABLE IF EXISTS image;
DROP TABLE IF EXISTS series;
DROP TABLE IF EXISTS study;
DROP TABLE IF EXISTS patient;
CREATE TABLE patient (origid VARCHAR(64) PRIMARY KEY, lastname VARCHAR(64), firstname VARCHAR(64), middlename VARCHAR(64));
CREATE TABLE study (uuid VARCHAR(64) PRIMARY KEY, id VARCHAR(16), studydate DATE, studytime VARCHAR(16),
  description VARCHAR(64), modalities VARCHAR(64), accessionnum VARCHAR(16), sourceae VARCHAR(16), received VARCHAR(32),
  private TINYINT NOT NULL DEFAULT 0, referringphysician VARCHAR(64), readingphysician VARCHAR(64), patientid VARCHAR(64));
CREATE TABLE series (uuid VARCHAR(64) PRIMARY KEY, studyuid VARCHAR(64), modality VARCHAR(16), description VARCHAR(64),
  seriesnumber VARCHAR(12));
CREATE TABLE image (uuid VARCHAR(64) PRIMARY KEY, sopclass VARCHAR(64), xfersyntax VARCHAR(64), numframes VARCHAR(12),
  seriesuid VARCHAR(64), path VARCHAR(255), instance VARCHAR(12))
