-- Tables of the models and services, and the paging procedure page_pro.
-- Load with: mysql -h 127.0.0.1 -u root test < src/main/resources/db/schema.sql

CREATE TABLE IF NOT EXISTS sys_enum (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  enum_no VARCHAR(64), enum_code VARCHAR(64), enum_name VARCHAR(256), enum_order INT, enum_type VARCHAR(64),
  up_enum VARCHAR(64), memo VARCHAR(1024), patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_error_code (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  error_no VARCHAR(256), error_type VARCHAR(32), error_msg VARCHAR(1024), call_layer INT, patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_file_repostry (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  file_no VARCHAR(32), file_name VARCHAR(256), file_path VARCHAR(512), file_size VARCHAR(32), file_suffix VARCHAR(32),
  file_type VARCHAR(128), local_path VARCHAR(512), new_file_name VARCHAR(256), table_no VARCHAR(64), upload_date DATE,
  patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_select_custom (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  custom_no VARCHAR(64), custom_name VARCHAR(256), const_prefix VARCHAR(64), rep_prefix VARCHAR(64),
  mapping_tab VARCHAR(64), mapping_no VARCHAR(64), mapping_code VARCHAR(64), mapping_name VARCHAR(64),
  mapping_parent VARCHAR(64), mapping_order VARCHAR(64), mapping_rule VARCHAR(1024), mapping_type VARCHAR(32),
  show_value VARCHAR(256), patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_startup_run (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  startup_no VARCHAR(32), class_name VARCHAR(256), class_memo VARCHAR(256), display_order INT, patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS db_sharding (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  shard_no VARCHAR(32), shard_code VARCHAR(64), shard_type VARCHAR(32), up_shard VARCHAR(32), database_no VARCHAR(32),
  patch_memo VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS db_database (
  serno VARCHAR(32) NOT NULL PRIMARY KEY,
  crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),
  database_no VARCHAR(32), database_name VARCHAR(256), database_type VARCHAR(32), connect_type VARCHAR(32),
  db_user VARCHAR(64), db_pwd VARCHAR(128), driver_class VARCHAR(256), url VARCHAR(512)
) DEFAULT CHARSET=utf8mb4;

-- The enum codes that ExcelReadImp looks up for "field#parent" columns, by department type.
CREATE TABLE IF NOT EXISTS T_ENUM (
  enum_id INT NOT NULL PRIMARY KEY, enum_parentid VARCHAR(64), enum_code VARCHAR(64), enum_name VARCHAR(256),
  dept_type VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

-- page_pro(sql, field, pageCount, nowPage, isPaging, OUT total): the page of the query (all rows
-- when isPaging is not '1') as its result set, the number of all its rows in total.
DROP PROCEDURE IF EXISTS page_pro;
DELIMITER //
CREATE PROCEDURE page_pro(IN p_sql TEXT, IN p_field VARCHAR(1024), IN p_page_count INT, IN p_now_page INT,
                          IN p_is_paging VARCHAR(1), OUT p_total INT)
BEGIN
  SET @page_sql = CONCAT('SELECT COUNT(1) INTO @page_total FROM (', p_sql, ') page_t');
  PREPARE page_stmt FROM @page_sql;
  EXECUTE page_stmt;
  DEALLOCATE PREPARE page_stmt;
  SET p_total = @page_total;
  SET @page_sql = CONCAT('SELECT ', p_field, ' FROM (', p_sql, ') page_t');
  IF p_is_paging = '1' THEN
    SET @page_sql = CONCAT('SELECT ', p_field, ' FROM (', p_sql, ' LIMIT ', (p_now_page - 1) * p_page_count, ', ', p_page_count, ') page_t');
  END IF;
  PREPARE page_stmt FROM @page_sql;
  EXECUTE page_stmt;
  DEALLOCATE PREPARE page_stmt;
END //
DELIMITER ;
