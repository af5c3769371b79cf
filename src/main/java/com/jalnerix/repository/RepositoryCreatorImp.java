package com.jalnerix.repository;

import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.pojo.DBTypes;
import com.jalnerix.spring.SpringContext;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * dbRepository的实现类
 */
public class RepositoryCreatorImp extends RepositoryCreator {

    /**
     * 获取操作数据库的方法对象
     *
     * @return
     */
    @Override
    public AbsModelRepository getRepository(String dataSource) {
        // With no explicit type, the global DBHandleCreator type is used.
        return getRepository(dataSource, DBHandleCreator.getInstance().getDbType());
    }

    /**
     * 获取操作数据库的方法对象
     *
     * @param dataSource
     * @param dbType
     * @return
     */
    @Override
    public AbsModelRepository getRepository(String dataSource, DBTypes dbType) {
        // Each call returns a new repository instance whose database type is set from dbType.
        AbsModelRepository repository = new AbsModelRepositoryImp();
        repository.setDbType(dbType);
        JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContext.getBean("moreJdbcTemplate");
        // The DataSource bean named by the dataSource argument is set on the moreJdbcTemplate bean
        // before that template is handed to the repository.
        jdbcTemplate.setDataSource(SpringContext.getBean(dataSource, DataSource.class));
        repository.setJdbcTemplate(jdbcTemplate);
        return repository;
    }
}
