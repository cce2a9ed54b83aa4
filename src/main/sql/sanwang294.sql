-- sanwang294.s3db: the app's local database, built with
--   sqlite3 target/assets/sanwang294.s3db < src/main/sql/sanwang294.sql
-- DatabaseTools copies it into the databases folder on first start.
-- Every value is stored as TEXT, as the app binds every parameter as a string.
-- Statements live in table sp, one row per id; com.raldato.core.sqlite.SQLiteDatabase binds
-- :name from the DataCollection entry of that name (ignoring case; missing = '').

CREATE TABLE sp(name TEXT PRIMARY KEY, sql TEXT);

-- Work orders: state 0 = untaken (未提), state 1 = taken (已提)
CREATE TABLE billinfo(
	billno TEXT PRIMARY KEY,
	billtype TEXT,
	billtypename TEXT,
	bussdesc TEXT,
	custname TEXT,
	usercardid TEXT,
	detailaddr TEXT,
	accepttime TEXT,
	booktimestr TEXT,
	mobil TEXT,
	hometel TEXT,
	officetel TEXT,
	othertel TEXT,
	remark TEXT,
	iscombill TEXT,
	combillno TEXT,
	state TEXT,
	operid TEXT,
	deptid TEXT
);

-- Copies of dialled orders for the call-record screens (工单响应)
CREATE TABLE billinfocall(
	billno TEXT PRIMARY KEY,
	billtype TEXT,
	billtypename TEXT,
	bussdesc TEXT,
	custname TEXT,
	usercardid TEXT,
	detailaddr TEXT,
	accepttime TEXT,
	booktimestr TEXT,
	mobil TEXT,
	hometel TEXT,
	officetel TEXT,
	othertel TEXT,
	remark TEXT,
	iscombill TEXT,
	combillno TEXT,
	state TEXT,
	operid TEXT,
	deptid TEXT,
	updated TEXT,
	restype TEXT,
	restypestr TEXT
);

-- Call-state snapshot of a bill (written only)
CREATE TABLE callup(
	billno TEXT PRIMARY KEY,
	number TEXT,
	custname TEXT,
	detailaddr TEXT,
	operno TEXT,
	calltime TEXT,
	currenttime TEXT,
	billstatename TEXT,
	bussdesc TEXT,
	restype TEXT,
	restypestr TEXT
);

-- Bill types (loaded from the server at sign-in)
CREATE TABLE billtypeinfo(
	billtype TEXT,
	billtypename TEXT,
	superbilltype TEXT,
	citycode TEXT,
	billtypeversion TEXT,
	PRIMARY KEY(billtype, citycode)
);

-- Grids (loaded from the server at sign-in)
CREATE TABLE gridinfo(
	gridcode TEXT PRIMARY KEY,
	supercode TEXT,
	gridversion TEXT
);

-- Fault types, old and new (loaded from the server at sign-in)
CREATE TABLE guzhang(
	seqno TEXT PRIMARY KEY,
	faultname TEXT,
	parentseqno TEXT,
	ifpicdesc TEXT,
	fill1 TEXT
);

CREATE TABLE guzhangnew(
	seqno TEXT PRIMARY KEY,
	faultname TEXT,
	parentseqno TEXT,
	ifpicdesc TEXT,
	fill1 TEXT
);

-- Messages and the acknowledgements still to send
CREATE TABLE message(
	seqno TEXT PRIMARY KEY,
	billno TEXT,
	createtime TEXT,
	createoper TEXT,
	message TEXT,
	messstatus TEXT,
	operid TEXT
);

CREATE TABLE datacheck(
	netseqno TEXT PRIMARY KEY
);

-- Sign-in
CREATE TABLE password(
	operno TEXT PRIMARY KEY,
	password TEXT,
	deviceno TEXT
);

-- Dialled numbers waiting to be matched in the call log
CREATE TABLE telphonecall(
	number TEXT PRIMARY KEY,
	billno TEXT
);

-- Call records waiting for upload
CREATE TABLE sendmessage(
	code TEXT PRIMARY KEY,
	billno TEXT,
	message TEXT,
	callphone TEXT,
	calllength TEXT,
	callstarttime TEXT,
	calltime TEXT,
	devicename TEXT,
	devicetype TEXT,
	android TEXT,
	faildesc TEXT
);

-- ---------------------------------------------------------------- orders

INSERT INTO sp VALUES('spBillInfoAdd',
'INSERT OR REPLACE INTO billinfo(billno, billtype, billtypename, bussdesc, custname, usercardid, detailaddr, accepttime, booktimestr, mobil, hometel, officetel, othertel, remark, iscombill, combillno, state, operid, deptid)
VALUES(:billno, :billtype, :billtypename, :bussdesc, :custname, :usercardid, :detailaddr, :accepttime, :booktimestr, :mobil, :hometel, :officetel, :othertel, :remark, CASE :iscombill WHEN '''' THEN ''0'' ELSE :iscombill END, :combillno, :state, :operid, :deptid)');

INSERT INTO sp VALUES('spBilledInfoAdd',
'INSERT OR REPLACE INTO billinfo(billno, billtype, billtypename, bussdesc, custname, usercardid, detailaddr, accepttime, booktimestr, mobil, hometel, officetel, othertel, remark, iscombill, combillno, state, operid, deptid)
VALUES(:billno, :billtype, :billtypename, :bussdesc, :custname, :usercardid, :detailaddr, :accepttime, :booktimestr, :mobil, :hometel, :officetel, :othertel, :remark, CASE :iscombill WHEN '''' THEN ''0'' ELSE :iscombill END, :combillno, ''1'', :operid, :deptid)');

INSERT INTO sp VALUES('spBillInfoAllDel',
'DELETE FROM billinfo WHERE state = ''0''');

INSERT INTO sp VALUES('spBilledInfoAllDel',
'DELETE FROM billinfo WHERE state = ''1''');

INSERT INTO sp VALUES('spBillInfoList',
'SELECT * FROM billinfo WHERE state = ''0'' AND operid = :operid AND deptid = :deptid');

INSERT INTO sp VALUES('spBilledInfoList',
'SELECT * FROM billinfo WHERE state = ''1'' AND operid = :operid AND deptid = :deptid');

-- take an order; billno may be one number or a comma list (combined order: its children)
INSERT INTO sp VALUES('spBillInfoUpdate',
'UPDATE billinfo SET state = :state WHERE instr('','' || :billno || '','', '','' || billno || '','') > 0');

-- drop an order in any state (rescheduled, or chased away); billno may be a comma list
INSERT INTO sp VALUES('spBillInfoDel',
'DELETE FROM billinfo WHERE instr('','' || :billno || '','', '','' || billno || '','') > 0');

-- a taken order that has been replied
INSERT INTO sp VALUES('spBilledInfoDel',
'DELETE FROM billinfo WHERE billno = :billno AND state = ''1''');

INSERT INTO sp VALUES('spBillInfo',
'SELECT * FROM billinfo WHERE billno = :billno');

INSERT INTO sp VALUES('spCallUpAdd',
'INSERT OR REPLACE INTO callup(billno, number, custname, detailaddr, operno, calltime, currenttime, billstatename, bussdesc, restype, restypestr)
VALUES(:billno, :number, :custname, :detailaddr, :operno, :calltime, :currenttime, :billstatename, :bussdesc, :restype, :restypestr)');

-- ---------------------------------------------------------------- call-record screens

-- a dialled order; a combined order's child (WorkYouXian_FuHe dials under its first child) is listed as its
-- combined order, whose combillno is its own number (the lists read it to fetch the children)
INSERT INTO sp VALUES('spBillInfoCallAdd',
'INSERT OR REPLACE INTO billinfocall(billno, billtype, billtypename, bussdesc, custname, usercardid, detailaddr, accepttime, booktimestr, mobil, hometel, officetel, othertel, remark, iscombill, combillno, state, operid, deptid, updated, restype, restypestr)
SELECT billno, billtype, billtypename, bussdesc, custname, usercardid, detailaddr, accepttime, booktimestr, mobil, hometel, officetel, othertel, remark, iscombill, CASE iscombill WHEN ''1'' THEN billno ELSE combillno END, state, operid, deptid, ''0'', ''1'', ''正在获取...''
FROM billinfo WHERE billno IN (:billno, :combillno) ORDER BY billno = :billno LIMIT 1');

-- 20 rows a page, latest dialled first; 工单查询's conditions: billtype, the quoted codes of a type ('25','36',...),
-- and createtime, accepted on that day or later; each of them empty or missing keeps every order
INSERT INTO sp VALUES('spBillInfoCallList',
'SELECT * FROM billinfocall WHERE state = :state
AND (:billtype = '''' OR instr('','' || :billtype || '','', '','' || quote(billtype) || '','') > 0)
AND (:createtime = '''' OR substr(accepttime, 1, 10) >= substr(:createtime, 1, 10))
ORDER BY rowid DESC LIMIT 20 OFFSET CAST(:pageNumStart AS INTEGER)');

INSERT INTO sp VALUES('spBillInfoCallUpdate',
'UPDATE billinfocall SET restype = :restype, restypestr = :restypestr WHERE billno = :billno');

INSERT INTO sp VALUES('spBillInfoCallUploadUpdate',
'UPDATE billinfocall SET updated = ''1'' WHERE billno = :billno');

INSERT INTO sp VALUES('spBillPhoneList',
'SELECT mobil, hometel, officetel, othertel FROM billinfocall WHERE billno = :billno');

-- ---------------------------------------------------------------- dialled numbers

INSERT INTO sp VALUES('spTelPhoneCallListAdd',
'INSERT OR REPLACE INTO telphonecall(number, billno) VALUES(:number, :billno)');

INSERT INTO sp VALUES('spTelPhoneCallList',
'SELECT number, billno FROM telphonecall');

INSERT INTO sp VALUES('spTelPhoneCallListDel',
'DELETE FROM telphonecall WHERE number = :number AND billno = :billno');

-- ---------------------------------------------------------------- call uploads

INSERT INTO sp VALUES('spSendMessageAdd',
'INSERT OR REPLACE INTO sendmessage(code, billno, message, callphone, calllength, callstarttime, calltime, devicename, devicetype, android, faildesc)
VALUES(:code, :billno, :message, :callphone, :calllength, :callstarttime, :calltime, :devicename, :devicetype, :android, '''')');

INSERT INTO sp VALUES('spSendMessageList',
'SELECT * FROM sendmessage');

INSERT INTO sp VALUES('spSendMessageUp',
'UPDATE sendmessage SET faildesc = :faildesc WHERE code = :code');

INSERT INTO sp VALUES('spSendMessageDel',
'DELETE FROM sendmessage WHERE code = :code');

-- pending (not yet uploaded) calls of a bill, in the columns of the uploaded-call list
INSERT INTO sp VALUES('spSendMessageCallList',
'SELECT callphone, calllength, calltime, faildesc, ''0'' AS result FROM sendmessage WHERE billno = :billno');

-- ---------------------------------------------------------------- bill types and grids

INSERT INTO sp VALUES('spBillTypeInfoAdd',
'INSERT OR REPLACE INTO billtypeinfo(billtype, billtypename, superbilltype, citycode, billtypeversion)
VALUES(:billtype, :billtypename, :superbilltype, :citycode, :billtypeversion)');

-- CityCode is a comma list, e.g. ''21,-1''
INSERT INTO sp VALUES('spBillTypeInfoList',
'SELECT billtype, billtypename, superbilltype, citycode FROM billtypeinfo WHERE superbilltype = :superbilltype AND instr('','' || :CityCode || '','', '','' || citycode || '','') > 0 ORDER BY rowid');

INSERT INTO sp VALUES('spGridInfoAdd',
'INSERT OR REPLACE INTO gridinfo(gridcode, supercode, gridversion) VALUES(:gridcode, :supercode, :gridversion)');

INSERT INTO sp VALUES('spGridInfoList',
'SELECT gridcode, supercode FROM gridinfo WHERE supercode = :supercode ORDER BY rowid');

-- ---------------------------------------------------------------- fault types
-- a top-level fault is one whose parent is not in the table; lists keep the order the server sent

INSERT INTO sp VALUES('spGuZhangAllDel',
'DELETE FROM guzhang');

INSERT INTO sp VALUES('spGuZhangAdd',
'INSERT OR REPLACE INTO guzhang(seqno, faultname, parentseqno, ifpicdesc, fill1) VALUES(:seqno, :faultname, :parentseqno, :ifpicdesc, :fill1)');

INSERT INTO sp VALUES('spGongDanGuZhangList',
'SELECT seqno, faultname, parentseqno, ifpicdesc, fill1 FROM guzhang WHERE parentseqno NOT IN (SELECT seqno FROM guzhang) ORDER BY rowid');

INSERT INTO sp VALUES('spGuZhangNewAllDel',
'DELETE FROM guzhangnew');

INSERT INTO sp VALUES('spGuZhangNewAdd',
'INSERT OR REPLACE INTO guzhangnew(seqno, faultname, parentseqno, ifpicdesc, fill1) VALUES(:seqno, :faultname, :parentseqno, :ifpicdesc, :fill1)');

INSERT INTO sp VALUES('spGongDanGuZhangNewList',
'SELECT seqno, faultname, parentseqno, ifpicdesc, fill1 FROM guzhangnew WHERE parentseqno NOT IN (SELECT seqno FROM guzhangnew) ORDER BY rowid');

INSERT INTO sp VALUES('spGuZhangNewList',
'SELECT seqno, faultname, parentseqno, ifpicdesc, fill1 FROM guzhangnew WHERE parentseqno = :parentseqno ORDER BY rowid');

-- ---------------------------------------------------------------- messages

INSERT INTO sp VALUES('spMessageAdd',
'INSERT OR REPLACE INTO message(seqno, billno, createtime, createoper, message, messstatus, operid)
VALUES(:seqno, :billno, :createtime, :createoper, :message, :messstatus, :operid)');

-- a message that names no operator is shown to every operator
INSERT INTO sp VALUES('spMessageList',
'SELECT seqno, billno, createtime, createoper, message, messstatus FROM message WHERE operid = :OperID OR operid = '''' ORDER BY createtime DESC');

INSERT INTO sp VALUES('spMessageUp',
'UPDATE message SET messstatus = ''1'' WHERE seqno = :seqno');

INSERT INTO sp VALUES('spMessageDel',
'DELETE FROM message WHERE seqno = :seqno');

INSERT INTO sp VALUES('spDataCheckAdd',
'INSERT OR REPLACE INTO datacheck(netseqno) VALUES(:netseqno)');

INSERT INTO sp VALUES('spDataCheckList',
'SELECT netseqno FROM datacheck');

INSERT INTO sp VALUES('spDataCkeckDel',
'DELETE FROM datacheck WHERE netseqno = :netseqno');

-- ---------------------------------------------------------------- sign-in

INSERT INTO sp VALUES('spPasswordAdd',
'INSERT OR REPLACE INTO password(operno, password, deviceno) VALUES(:operno, :password, :deviceno)');
