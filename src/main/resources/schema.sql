-- Tables read and written by the DAOs of com.fenridex (MariaDB / MySQL).

CREATE TABLE msglog_easy (
  id INT AUTO_INCREMENT PRIMARY KEY,
  corrid VARCHAR(255),
  userid VARCHAR(255),
  sessionid VARCHAR(255),
  name VARCHAR(255),
  stimestamp BIGINT,
  ssummary VARCHAR(255),
  smsg TEXT,
  rtimestamp BIGINT,
  rsummary VARCHAR(255),
  rmsg TEXT
);

CREATE TABLE easy_claimreg_guarantee_peril (
  id INT AUTO_INCREMENT PRIMARY KEY,
  lob VARCHAR(255),
  guaranteeCode VARCHAR(255),
  perilCode VARCHAR(255)
);

CREATE TABLE clauses (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  number VARCHAR(255),
  description VARCHAR(255),
  language VARCHAR(255),
  text TEXT
);

CREATE TABLE easy_garage (
  name VARCHAR(255),
  bankAccountNumber VARCHAR(255),
  iban VARCHAR(255),
  bic VARCHAR(255),
  branch VARCHAR(255),
  informex VARCHAR(255),
  make VARCHAR(255),
  city VARCHAR(255),
  circuitCode VARCHAR(255),
  conventionTypeCode VARCHAR(255),
  email VARCHAR(255),
  faxnumber VARCHAR(255),
  phoneNumber VARCHAR(255),
  address VARCHAR(255),
  vatNumber VARCHAR(255),
  zip VARCHAR(255)
);

CREATE TABLE zipzone (
  code VARCHAR(255),
  zone VARCHAR(255)
);

CREATE TABLE insurance_companies (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  baseName VARCHAR(255),
  language VARCHAR(255),
  oca VARCHAR(255),
  longName VARCHAR(255),
  shortName VARCHAR(255),
  contactLanguage VARCHAR(255),
  takeoverStatus VARCHAR(255),
  takeoverDate DATETIME(3),
  takeoverOca VARCHAR(255),
  rdrConvention VARCHAR(255)
);

CREATE TABLE messages (
  basename VARCHAR(255),
  language VARCHAR(255),
  country VARCHAR(255),
  variant VARCHAR(255),
  code VARCHAR(255),
  message TEXT
);

CREATE TABLE mail_master (
  id INT AUTO_INCREMENT PRIMARY KEY,
  creation_timestamp DATETIME(3),
  update_timestamp DATETIME(3),
  type VARCHAR(255),
  recipient_from VARCHAR(255),
  recipient_to TEXT,
  recipient_cc TEXT,
  recipient_bcc TEXT,
  subject VARCHAR(255),
  body TEXT,
  send_duration BIGINT,
  status VARCHAR(255),
  exception TEXT
);

CREATE TABLE mail_data (
  id INT,
  seqnr INT,
  filename VARCHAR(255),
  type VARCHAR(255),
  data LONGBLOB,
  PRIMARY KEY (id, seqnr),
  FOREIGN KEY (id) REFERENCES mail_master (id) ON DELETE CASCADE
);

CREATE TABLE nace (
  naceCode VARCHAR(255),
  naceDigit VARCHAR(255),
  nace88Code VARCHAR(255),
  language VARCHAR(255),
  label VARCHAR(255)
);

CREATE TABLE parms (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  startdate DATETIME(3),
  enddate DATETIME(3),
  value VARCHAR(255)
);

CREATE TABLE smalltables (
  map_id INT,
  code VARCHAR(255),
  table_desc VARCHAR(255)
);

CREATE TABLE stats_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  creation DATETIME(3),
  domain VARCHAR(255),
  operation VARCHAR(255),
  transaction VARCHAR(255),
  status VARCHAR(255),
  office VARCHAR(255),
  customer VARCHAR(255),
  mainAgent VARCHAR(255),
  agent VARCHAR(255),
  lob VARCHAR(255),
  product VARCHAR(255),
  policy VARCHAR(255),
  endorsement VARCHAR(255),
  receipt VARCHAR(255),
  claim VARCHAR(255),
  result VARCHAR(255)
);

CREATE TABLE mappings (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pvname VARCHAR(255),
  easyname VARCHAR(255)
);

CREATE TABLE mappingtexts (
  map_id INT,
  pvcode VARCHAR(255),
  pvtextnl VARCHAR(255),
  pvtextfr VARCHAR(255)
);

CREATE TABLE febiac (
  id INT AUTO_INCREMENT PRIMARY KEY,
  cabrio VARCHAR(255),
  cartype VARCHAR(255),
  enginecapacity VARCHAR(255),
  fourwd VARCHAR(255),
  fueltype VARCHAR(255),
  make VARCHAR(255),
  maxallowedmass VARCHAR(255),
  model VARCHAR(255),
  numberseats VARCHAR(255),
  power VARCHAR(255),
  priceevat VARCHAR(255),
  pva VARCHAR(255),
  sportscar VARCHAR(255),
  tmc VARCHAR(255),
  type VARCHAR(255),
  uniqueid VARCHAR(255)
);

CREATE TABLE ovz_master (
  id INT AUTO_INCREMENT PRIMARY KEY,
  creation_timestamp DATETIME(3),
  update_timestamp DATETIME(3),
  user_id VARCHAR(255),
  office_id VARCHAR(255),
  sec_id VARCHAR(255),
  agent_id VARCHAR(255),
  line_of_business VARCHAR(255),
  event VARCHAR(255),
  policynumber VARCHAR(255),
  reference VARCHAR(255),
  start_date VARCHAR(10),
  status VARCHAR(255),
  name VARCHAR(255),
  firstname VARCHAR(255),
  open_allowed CHAR(1),
  print_allowed CHAR(1),
  delete_allowed CHAR(1),
  systemtype VARCHAR(255),
  systemkey VARCHAR(255),
  print CHAR(1),
  logical_delete CHAR(1)
);

CREATE TABLE ovz_data (
  id INT,
  seqnr INT,
  creation_timestamp DATETIME(3),
  update_timestamp DATETIME(3),
  data LONGTEXT,
  type_data INT,
  PRIMARY KEY (id, seqnr),
  FOREIGN KEY (id) REFERENCES ovz_master (id) ON DELETE CASCADE
);

CREATE TABLE ovz_document (
  id INT,
  seqnr INT,
  creation_timestamp DATETIME(3),
  update_timestamp DATETIME(3),
  document LONGBLOB,
  type_document VARCHAR(255),
  print_item_data_id VARCHAR(255),
  PRIMARY KEY (id, seqnr),
  FOREIGN KEY (id) REFERENCES ovz_master (id) ON DELETE CASCADE
);
