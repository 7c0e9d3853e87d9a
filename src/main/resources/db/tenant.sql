-- Tenant database.

-- Liveness of this database per location, read by the pools' failover thread.
CREATE TABLE dbalive (id VARCHAR(64) PRIMARY KEY, alive INT NOT NULL);
