-- Configuration database (tenant -1).

-- Where each tenant's databases are, per connection type (1 read, 2 write).
CREATE TABLE tenant_databases (
  tenantId BIGINT NOT NULL,
  connectionType INT NOT NULL,
  masterUri VARCHAR(255) NOT NULL,
  backupUri VARCHAR(255),
  username VARCHAR(64) NOT NULL,
  password VARCHAR(64) NOT NULL,
  PRIMARY KEY (tenantId, connectionType)
);

-- Liveness of this database per location, read by the pools' failover thread.
CREATE TABLE dbalive (id VARCHAR(64) PRIMARY KEY, alive INT NOT NULL);

-- GNIP profiles per tenant; freedomTenant '1' marks a tenant whose authors live in SolrCloud.
CREATE TABLE gnipprofiles (
  id BIGINT PRIMARY KEY,
  tenantId BIGINT NOT NULL,
  five9domainId4tenant VARCHAR(64), agentStickiness VARCHAR(16), freedomTenant VARCHAR(8),
  contactsZooKeeperHosts VARCHAR(255), active INT NOT NULL DEFAULT 1
);

-- Profiles of every kind, with the agents' group their items go to (-1: none).
CREATE TABLE profiles (id BIGINT PRIMARY KEY, groupId BIGINT NOT NULL DEFAULT -1);

-- Which server instance of which resource type serves each tenant.
CREATE TABLE tenant_resources (
  tenantid BIGINT NOT NULL,
  resource_type BIGINT NOT NULL,
  current_server BIGINT NOT NULL,
  PRIMARY KEY (tenantid, resource_type)
);

-- Ids of the contacts' fields.
CREATE TABLE contact_fields (field_id VARCHAR(64) PRIMARY KEY, field_name VARCHAR(64) NOT NULL);

-- Custom contact fields of each tenant, and the view the connector reads them through.
CREATE TABLE vcc_dynamicfields (
  tenantId BIGINT NOT NULL,
  fieldName VARCHAR(64) NOT NULL,
  fieldId VARCHAR(64) NOT NULL,
  PRIMARY KEY (tenantId, fieldName)
);
CREATE VIEW vcc_dynamicfields_ids_4gnip AS SELECT tenantId, fieldName, fieldId FROM vcc_dynamicfields;
