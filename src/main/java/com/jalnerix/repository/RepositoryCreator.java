/*
 * Hands out one shared RepositoryCreator, created as a RepositoryCreatorImp on the first
 * getInstance call, whose methods build repositories bound to a named data source.
 */
package com.jalnerix.repository;

import com.jalnerix.dao.pojo.DBTypes;

/**
 * 获取操作数据库的方法对象
 */
public abstract class RepositoryCreator {
    private static RepositoryCreator dbRepository = null;

    /**
     * 获取操作数据库的方法对象
     *
     * @param dataSource
     * @return
     */
    public abstract AbsModelRepository getRepository(String dataSource);

    /**
     * 获取操作数据库的方法对象
     *
     * @param dataSource
     * @param dbType
     * @return
     */
    public abstract AbsModelRepository getRepository(String dataSource, DBTypes dbType);

    /**
     * 获取dbRepository的实现对象
     *
     * @return
     */
    public static RepositoryCreator getInstance() {
        if (dbRepository == null) {
            dbRepository = new RepositoryCreatorImp();
        }
        return dbRepository;
    }
}
