package com.jalnerix.dao.pojo;

/**
 * 数据库类型
 */
public enum DBTypes {
    /**
     * Oracle 数据库
     */
    ORACLE,
    /**
     * IBM链接DB2数据库
     */
    DB2,
    /**
     * JDBC 方式链接数据库
     */
    JDBC,
    /**
     * MySql数据库操作
     */
    MYSQL

}
