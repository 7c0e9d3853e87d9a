-- Data for a local run on this machine (user gnip, password gnip).
INSERT INTO SCIM.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO SCIM_backup.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_7.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_7_backup.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);

INSERT INTO SCIM.tenant_databases VALUES
  (7, 1, 'jdbc:mysql://127.0.0.1:3306/tenant_7?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_7_backup?useSSL=false', 'gnip', 'gnip'),
  (7, 2, 'jdbc:mysql://127.0.0.1:3306/tenant_7?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_7_backup?useSSL=false', 'gnip', 'gnip');
INSERT INTO SCIM_backup.tenant_databases SELECT * FROM SCIM.tenant_databases;
