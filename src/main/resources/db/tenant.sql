-- Tenant database.

-- Liveness of this database per location, read by the pools' failover thread.
CREATE TABLE dbalive (id VARCHAR(64) PRIMARY KEY, alive INT NOT NULL);

-- Authors (contacts) of the tenant; personId repeats the author's own id.
CREATE TABLE author (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  name VARCHAR(255), firstName VARCHAR(255), middleName VARCHAR(255), lastName VARCHAR(255),
  email VARCHAR(255), influenceScore DOUBLE, spamScore INT DEFAULT 0, enterpriseScore INT DEFAULT 0,
  birthday BIGINT, gender INT, timezone VARCHAR(64), locale VARCHAR(32), locationName VARCHAR(255),
  personId VARCHAR(64), bio TEXT, deletionTime BIGINT NOT NULL DEFAULT 0
);

-- Social accounts of the authors: id (and personId) is the author's id, one row per type.
CREATE TABLE authoraccounts (
  id VARCHAR(64) NOT NULL,
  tenantId BIGINT NOT NULL,
  type VARCHAR(64) NOT NULL,
  user VARCHAR(255), fullname VARCHAR(255), imageURL VARCHAR(1024), profileURL VARCHAR(1024),
  updateTime BIGINT, relation INT DEFAULT 0, personId VARCHAR(64),
  KEY (id, type)
);

-- Social items, each with its author (personId) and the agent who worked it.
CREATE TABLE socialitems (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  personId VARCHAR(64),
  workedById BIGINT DEFAULT 0,
  startTime BIGINT
);

-- Agents.
CREATE TABLE users (id BIGINT PRIMARY KEY, email VARCHAR(255));
