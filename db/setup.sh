#!/usr/bin/env bash
# Run as root: installs and starts MariaDB when needed, then recreates the database easy from
# src/main/resources/schema.sql with the user easy (password easy).
set -e
cd "$(dirname "$0")/.."
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
DROP DATABASE IF EXISTS easy;
CREATE DATABASE easy;
CREATE USER IF NOT EXISTS 'easy'@'localhost' IDENTIFIED BY 'easy';
GRANT ALL ON easy.* TO 'easy'@'localhost';
GRANT FILE ON *.* TO 'easy'@'localhost';
SQL
mariadb easy < src/main/resources/schema.sql
