/*
 * Picks the stored-procedure creator and callback by the database type reported by
 * DBHandleCreator, so callers get a MySQL or Oracle pair without naming the database.
 */
package com.jalnerix.dao.procedure;

import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.dao.procedure.mysql.MySqlPackageCallback;
import com.jalnerix.dao.procedure.mysql.MySqlPackageCreator;
import com.jalnerix.dao.procedure.oracle.OraclePackageCallback;
import com.jalnerix.dao.procedure.oracle.OraclePackageCreator;

/**
 * 存储过程工厂类
 */
public class ProcedureFactory {
    /**
     * 获取回调类
     *
     * @param <T> 回调类型
     * @return 存储过程回调
     */
    public static <T> AbsPackageCallback<T> getPackageCallback() {
        // The raw type lets either generic subclass be assigned; for any type other than MYSQL or
        // ORACLE neither branch runs and null is returned.
        AbsPackageCallback callback = null;
        if (DBTypes.MYSQL.equals(DBHandleCreator.getInstance().getDbType())) {
            callback = new MySqlPackageCallback<T>();
        }
        if (DBTypes.ORACLE.equals(DBHandleCreator.getInstance().getDbType())) {
            callback = new OraclePackageCallback<T>();
        }
        return callback;
    }

    /**
     * 获取存储过程创建器工厂方法
     *
     * @return 存储过程创建器
     */
    public static AbsPackageCreator getPackageCreator() {
        // Every type other than MYSQL, including DB2 and JDBC, gets the Oracle creator.
        if (DBTypes.MYSQL.equals(DBHandleCreator.getInstance().getDbType())) {
            return new MySqlPackageCreator();
        }
        return new OraclePackageCreator();
    }
}
