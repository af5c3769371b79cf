/*
 * Prepares the call to page_query.PAGE_PRO with the same six parameters as the MySQL creator plus
 * a seventh output that returns the rows as a cursor, which the Oracle callback reads with
 * getObject(7).
 */
package com.jalnerix.dao.procedure.oracle;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.procedure.AbsPackageCreator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oracle存储过程创建器
 */
public class OraclePackageCreator extends AbsPackageCreator {
    private Logger logger = LoggerFactory.getLogger(OraclePackageCreator.class);

    @Override
    public CallableStatement createCallableStatement(Connection con)
            throws SQLException {
        logger.trace("执行存储过程分页查询");
        logger.trace("数据库URL url = [" + con.getMetaData().getURL() + "]");
        // Seven placeholders: inputs 1 to 5, the total count output at 6 and the cursor output at
        // 7.
        String storedProc = "{call page_query.PAGE_PRO(?,?,?,?,?,?,?)}";// 调用的sql
        CallableStatement cs = con.prepareCall(storedProc);
        cs.setString(1, getSql());
        logger.trace("参数1 sql = [" + getSql() + "]");
        // Every query selects all columns.
        cs.setString(2, " * ");
        logger.trace("参数2 field = [*]");
        // With paging, the page size and page number are bound from the thread's page context with
        // flag "1"; otherwise both are bound as 0 with flag "0".
        if (isPaginate()) {
            logger.trace("需要分页");
            // 需要分页
            int rows4Page = ThreadLocalContext.get().getPageCount().getRows4Page();
            cs.setInt(3, rows4Page);
            logger.trace("参数3 每页显示多少行 = [" + rows4Page + "]");
            cs.setInt(4, ThreadLocalContext.get().getPageCount().getNowPage());
            logger.trace("参数4 取第几页数据 = [" + ThreadLocalContext.get().getPageCount().getNowPage() + "]");
            cs.setString(5, "1");
        } else {
            logger.trace("不需要分页");
            cs.setInt(3, 0);
            cs.setInt(4, 0);
            cs.setString(5, "0");
        }
        cs.registerOutParameter(6, java.sql.Types.INTEGER);// 输出的第六个数据
        cs.registerOutParameter(7, -10); // 输出的第七个数据，Oracle游标类型
        return cs;
    }

}
