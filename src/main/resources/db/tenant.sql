-- Tenant database.

-- Liveness of this database per location, read by the pools' failover thread.
CREATE TABLE dbalive (id VARCHAR(64) PRIMARY KEY, alive INT NOT NULL);

-- Authors (contacts) of the tenant; personId repeats the author's own id.
CREATE TABLE author (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  name VARCHAR(255), firstName VARCHAR(255), middleName VARCHAR(255), lastName VARCHAR(255),
  email VARCHAR(255), influenceScore DOUBLE, spamScore INT DEFAULT 0, enterpriseScore INT DEFAULT 0,
  birthday BIGINT, gender INT, timezone VARCHAR(64), locale VARCHAR(255), locationName VARCHAR(255),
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

-- One row per item a profile got, and its full text in socialitemsdata.
CREATE TABLE socialitems (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  profileId BIGINT,
  socialItemId VARCHAR(64),
  url TEXT,
  title VARCHAR(255),
  publicationId VARCHAR(64),
  authorAccount VARCHAR(255),
  datePublished BIGINT,
  mediatype INT,
  author VARCHAR(255),
  influenceScore VARCHAR(32),
  relevancy VARCHAR(32),
  startTime BIGINT,
  workedById BIGINT DEFAULT 0,
  dispositionId INT,
  wasResponded INT,
  resDate BIGINT,
  gotAuthor INT,
  NLUTask INT,
  NLUTime BIGINT,
  rulesTask INT,
  rulesTime BIGINT,
  NBATask INT,
  NBATime BIGINT,
  assignedTime BIGINT,
  source VARCHAR(32),
  authorId VARCHAR(64),
  sentiment INT,
  dispositionTime BIGINT,
  personId VARCHAR(64),
  topicThreadId VARCHAR(64),
  lang VARCHAR(16),
  pictureURL TEXT,
  linkURL TEXT,
  linkCaption TEXT,
  iconURL TEXT,
  likeCount INT,
  description TEXT,
  place VARCHAR(255),
  videoURL TEXT,
  parentId VARCHAR(64),
  retweet INT,
  favorite INT,
  contentid VARCHAR(64),
  groupId BIGINT
);

CREATE TABLE socialitemsdata (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  socialitemid VARCHAR(64),
  profileid BIGINT,
  creationtime BIGINT,
  fulldata TEXT,
  replydata TEXT,
  telligentKnowledged CHAR(1),
  telligentContainerId VARCHAR(64)
);

-- Agents.
CREATE TABLE users (id BIGINT PRIMARY KEY, email VARCHAR(255));

-- Contact field ids of the tenant's VCC domains (SOLRAuthorRequests.getVCCfieldIds).
CREATE TABLE vcccontactsids (domainId VARCHAR(64), fieldName VARCHAR(64), fieldId VARCHAR(64));
