-- Tenant database.

-- Liveness of this database per location, read by the pools' failover thread.
CREATE TABLE dbalive (id VARCHAR(64) PRIMARY KEY, alive INT NOT NULL);

-- Authors (people) and their accounts on each social network; personId is the author's id.
CREATE TABLE author (
  id VARCHAR(64) PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  name VARCHAR(255),
  firstName VARCHAR(255),
  middleName VARCHAR(255),
  lastName VARCHAR(255),
  email VARCHAR(255),
  influenceScore VARCHAR(32),
  spamScore VARCHAR(32),
  enterpriseScore VARCHAR(32),
  birthday VARCHAR(32),
  gender INT,
  timezone VARCHAR(64),
  locale VARCHAR(255),
  locationName VARCHAR(255),
  personId VARCHAR(64),
  bio TEXT,
  deletionTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE authoraccounts (
  id VARCHAR(64) NOT NULL,
  tenantId BIGINT NOT NULL,
  type VARCHAR(32) NOT NULL,
  user VARCHAR(255),
  fullname VARCHAR(255),
  imageURL TEXT,
  updateTime BIGINT,
  personId VARCHAR(64),
  profileURL TEXT,
  PRIMARY KEY (id, type)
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
  workedById VARCHAR(64),
  dispositionId VARCHAR(64),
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
  sentiment VARCHAR(32),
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
