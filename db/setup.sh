#!/usr/bin/env bash
# Creates the local databases afresh on the running MariaDB: the configuration database SCIM and
# each tenant database, each with its backup, the user gnip (password gnip), the schema and the
# local seed data.
set -e
cd "$(dirname "$0")/../src/main/resources/db"
mysql -e "CREATE USER IF NOT EXISTS 'gnip'@'localhost' IDENTIFIED BY 'gnip';
  CREATE USER IF NOT EXISTS 'gnip'@'127.0.0.1' IDENTIFIED BY 'gnip';
  GRANT ALL ON *.* TO 'gnip'@'localhost'; GRANT ALL ON *.* TO 'gnip'@'127.0.0.1';"
load() {
  for db in "$1" "$1_backup"; do
    mysql -e "DROP DATABASE IF EXISTS $db; CREATE DATABASE $db"
    mysql "$db" < "$2"
  done
}
load SCIM config.sql
load tenant_7 tenant.sql
load tenant_8 tenant.sql
mysql < local-seed.sql
