/*
 * Lists SQL comparison operators, each holding a String.format pattern whose %s slots take the
 * column and then the value text. For example, EQ with SERNO and ? gives "SERNO = ?".
 */
package com.jalnerix.repository;

/**
 * 操作符枚举类,封装了sql语句
 */
public enum  ModelOperator {
    EQ("%s = %s"),//等于
    NOTEQ("%s != %s"),//不等于
    IN("%s IN (%s)"),//IN
    NOTIN("%s NOT IN (%s)"),//NOT IN,参考IN
    LIKE("%s LIKE %s"),//类似like
    /**
     * LIKE, LIKER and LIKEL share one pattern; the wildcard's position is decided outside this
     * enum.
     */
    LIKER("%s LIKE %s"),//匹配结尾,前面模糊匹配.即左边模糊匹配
    LIKEL("%s LIKE %s"),//匹配开头,后面模糊匹配.即右边模糊匹配
    NOTLIKE("%s NOT LIKE %s"),//不类似like
    NOTLIKER("%s NOT LIKE %s"),//不类似like
    NOTLIKEL("%s NOT LIKE %s"),//不类似like
    BETWEEN("%s BETWEEN %s AND %s"),//BETWEEN
    GT("%s > %s"),//大于
    LT("%s < %s"),//小于
    GTEQ("%s >= %s"),//大于等于
    LTEQ("%s <= %s"),//小于等于
    OR("OR"),//或者
    /**
     * Takes the column twice, once for the null test and once for the empty-string test.
     */
    ISNULL("(%s IS NULL or %s ='')"),//为空
    ISNOTNULL("(%s IS NOT NULL and %s !='')");//不为空

    private String sql = "";
    private ModelOperator(String sql){
        this.sql = sql;
    }

    /**
     * 内置sql语句
     * @return
     */
    public String sql(){
        return sql;
    }
}
