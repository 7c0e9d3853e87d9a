-- Data for a local run on this machine (user gnip, password gnip).
INSERT INTO SCIM.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO SCIM_backup.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_7.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_7_backup.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_8.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);
INSERT INTO tenant_8_backup.dbalive VALUES ('Phoenix', 1), ('San Diego', 1);

INSERT INTO SCIM.tenant_databases VALUES
  (7, 1, 'jdbc:mysql://127.0.0.1:3306/tenant_7?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_7_backup?useSSL=false', 'gnip', 'gnip'),
  (7, 2, 'jdbc:mysql://127.0.0.1:3306/tenant_7?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_7_backup?useSSL=false', 'gnip', 'gnip'),
  (8, 1, 'jdbc:mysql://127.0.0.1:3306/tenant_8?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_8_backup?useSSL=false', 'gnip', 'gnip'),
  (8, 2, 'jdbc:mysql://127.0.0.1:3306/tenant_8?useSSL=false', 'jdbc:mysql://127.0.0.1:3306/tenant_8_backup?useSSL=false', 'gnip', 'gnip');

-- The GNIP connector, instance 1 of resource type 1, serves tenants 7 and 8 with one active
-- profile each (rule tags X.701.Y and X.801.Y); tenant 8 is a freedom tenant.
INSERT INTO SCIM.tenant_resources VALUES (7, 1, 1), (8, 1, 1);
INSERT INTO SCIM.profiles VALUES (701, 70), (801, 80);
INSERT INTO SCIM.gnipprofiles VALUES (701, 7, 'domain7', 0, 0, NULL, 1), (801, 8, 'domain8', 0, 1, '127.0.0.1:9983', 1);
INSERT INTO SCIM.contact_fields VALUES ('1', 'email'), ('2', 'first_name'), ('3', 'last_name'), ('4', 'gender');
INSERT INTO SCIM.vcc_dynamicfields VALUES (7, 'bio', '107'), (8, 'bio', '108');

-- Contact field ids of the tenants' domains; the fields not named keep Author's defaults.
INSERT INTO tenant_7.vcccontactsids VALUES ('domain7', 'First_Name', '704'), ('domain7', 'email', '713');
INSERT INTO tenant_8.vcccontactsids VALUES ('domain8', 'First_Name', '804'), ('domain8', 'email', '813');
INSERT INTO tenant_7_backup.vcccontactsids SELECT * FROM tenant_7.vcccontactsids;
INSERT INTO tenant_8_backup.vcccontactsids SELECT * FROM tenant_8.vcccontactsids;

INSERT INTO SCIM_backup.tenant_databases SELECT * FROM SCIM.tenant_databases;
INSERT INTO SCIM_backup.tenant_resources SELECT * FROM SCIM.tenant_resources;
INSERT INTO SCIM_backup.profiles SELECT * FROM SCIM.profiles;
INSERT INTO SCIM_backup.gnipprofiles SELECT * FROM SCIM.gnipprofiles;
INSERT INTO SCIM_backup.contact_fields SELECT * FROM SCIM.contact_fields;
INSERT INTO SCIM_backup.vcc_dynamicfields SELECT * FROM SCIM.vcc_dynamicfields;
