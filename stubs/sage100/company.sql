-- Stand-in for a Sage 100 Contractor company database: what XPressMax reads (employ, dptmnt), what the API stand-in checks (actrec, jobphs, cstcde) and the daily payroll and field report entries it writes. Safe to run again.
CREATE TABLE IF NOT EXISTS employ (recnum INT PRIMARY KEY, lstnme VARCHAR(30), fstnme VARCHAR(30), payrt1 DECIMAL(9,2), payrt2 DECIMAL(9,2),
    payrt3 DECIMAL(9,2), prdiem DECIMAL(9,2), wrkcmp INT, paygrp INT, lcltax INT, crtexm INT);
CREATE TABLE IF NOT EXISTS dptmnt (recnum INT PRIMARY KEY, dptnme VARCHAR(50));
CREATE TABLE IF NOT EXISTS actrec (recnum VARCHAR(20) PRIMARY KEY, jobnme VARCHAR(50));
CREATE TABLE IF NOT EXISTS jobphs (recnum VARCHAR(20), phsnum VARCHAR(20), phsnme VARCHAR(50), PRIMARY KEY (recnum, phsnum));
CREATE TABLE IF NOT EXISTS cstcde (recnum VARCHAR(20) PRIMARY KEY, cdenme VARCHAR(50));
CREATE TABLE IF NOT EXISTS dlypay (recnum INT AUTO_INCREMENT PRIMARY KEY, dtewrk DATE, empnum INT, jobnum VARCHAR(20), phsnum VARCHAR(20),
    cstcde VARCHAR(20), paytyp INT, payrte DECIMAL(9,2), hrswrk DECIMAL(9,2), wrkcmp INT, paygrp INT, dptmnt INT, lcltax INT, eqpmnt INT, usrdf1 VARCHAR(50), memo VARCHAR(500),
    srvord VARCHAR(20));
CREATE TABLE IF NOT EXISTS dlyfld (recnum INT AUTO_INCREMENT PRIMARY KEY, rptdte DATE, jobnum VARCHAR(20), phsnum VARCHAR(20), dscrpt VARCHAR(50), memo VARCHAR(500));
CREATE TABLE IF NOT EXISTS dlylin (recnum INT, linnum INT AUTO_INCREMENT PRIMARY KEY, empnum INT, cstcde VARCHAR(20), paytyp INT, cmpltd DECIMAL(9,2), memo VARCHAR(500));

MERGE INTO employ KEY (recnum) VALUES
    (1001, 'Alvarez', 'Maria', 32.50, 48.75, 65.00, 45.00, 5403, 1, 12, 0),
    (1002, 'Okafor', 'James', 28.00, 42.00, 56.00, 45.00, NULL, 2, 12, 0);
MERGE INTO dptmnt KEY (recnum) VALUES (1, 'Field Operations'), (2, 'Logistics');
MERGE INTO actrec KEY (recnum) VALUES ('RSP', 'Riverside Plant'), ('WH7', 'Warehouse 7');
MERGE INTO jobphs KEY (recnum, phsnum) VALUES ('RSP', 'RSP-BR', 'Boiler Room');
MERGE INTO cstcde KEY (recnum) VALUES ('100', 'Site Work'), ('110', 'Excavation'), ('200', 'Concrete'), ('900', 'Per Diem');
