/*
 * Executes the Oracle paging procedure, reads the total count from output parameter 6 and the rows
 * from the cursor in output parameter 7, and maps each row through ModelRowMapper into a list.
 * Page size and number are read from the thread's page context before execution, so a page-count
 * object must be present even for unpaged calls. The total is stored there only when paginate is
 * set.
 */
package com.jalnerix.dao.procedure.oracle;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.procedure.AbsPackageCallback;
import com.jalnerix.log.Ulog;
import com.jalnerix.repository.util.ModelRowMapper;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oracle 存储过程回调类
 *
 * @param <T> 返回类型
 */
public class OraclePackageCallback<T> extends AbsPackageCallback<List<T>> {

    private Logger logger = LoggerFactory.getLogger(OraclePackageCallback.class);

    /**
     * 执行存储过程
     */
    @Override
    public List<T> doInCallableStatement(CallableStatement cs) {
        List<T> data = new ArrayList<T>();
        ResultSet rs = null;
        /**
         * 存储过程的分页块
         */
        int rows4Page = ThreadLocalContext.get().getPageCount().getRows4Page();
        logger.trace("每页显示[" + rows4Page + "]行");
        int nowPage = ThreadLocalContext.get().getPageCount().getNowPage();
        logger.trace("取第[" + nowPage + "]页数据");
        // Zero-based start of the requested page, e.g. page 1 at 10 rows gives 0; it is only
        // handed to the mapper.
        int startNum = (nowPage - 1) * rows4Page;
        try {
            cs.execute();
            /**
             * 存储过程返回参数6是数据总数
             */
            int totalRows = cs.getInt(6);
            // Rows come from the cursor output registered by the Oracle creator, not from
            // getResultSet; the cast relies on position 7 being that cursor.
            rs = (ResultSet) cs.getObject(7);
            ModelRowMapper<T> modelRowMapper = ModelRowMapper.getInstance();
            modelRowMapper.setElementType(getRequiredType());
            modelRowMapper.setCallback(getCallback());
            modelRowMapper.setStartNum(startNum);
            int i = 1;
            while (rs != null && rs.next()) {
                logger.trace("取到记录，循环打印");
                T row = modelRowMapper.mapRow(rs, i);
                data.add(row);
                i++;
            }
            logger.trace("取值完成，共[" + data.size() + "]条记录");
            if (isPaginate()) {
                ThreadLocalContext.get().getPageCount().setAllRows(totalRows);
            }
        } catch (SQLException e) {
            Ulog.error(e);
            throw new RuntimeException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    Ulog.error(e);
                    throw new RuntimeException(e);
                }
            }
        }
        return data;
    }
}
