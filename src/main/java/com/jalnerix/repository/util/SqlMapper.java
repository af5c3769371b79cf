/*
 * Carries one SQL statement in two forms, an executable one with ? placeholders and a printable
 * one for logs, plus the values bound to the placeholders in order. The setters replace null with
 * an empty string or an empty list, so the getters never return null.
 */
package com.jalnerix.repository.util;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL映射：执行的SQL、打印的SQL及其绑定的值
 */
public class SqlMapper {
    /**
     * 执行的SQL(值以?占位)
     */
    private String sql = "";

    /**
     * 打印(日志)用的SQL，值已代入
     */
    private String printSql = "";

    /**
     * 按?顺序绑定的值
     */
    private List<Object> value = new ArrayList<>();

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql == null ? "" : sql;
    }

    public String getPrintSql() {
        return printSql;
    }

    public void setPrintSql(String printSql) {
        this.printSql = printSql == null ? "" : printSql;
    }

    /**
     * @return 绑定的值，不为null，可直接追加
     */
    public List<Object> getValue() {
        return value;
    }

    /**
     * 设置绑定的值(复制一份，之后对本映射的修改不影响传入的列表)
     * @param value 绑定的值
     */
    public void setValue(List<?> value) {
        // Copying into a new ArrayList keeps the field mutable even when the caller passes an
        // immutable list, so getValue().add keeps working.
        this.value = value == null ? new ArrayList<>() : new ArrayList<>(value);
    }
}
