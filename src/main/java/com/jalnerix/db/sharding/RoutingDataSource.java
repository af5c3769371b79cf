/*
 * Routes each connection request, on top of Spring's AbstractRoutingDataSource, to one of several
 * pooled data sources chosen per thread through ThreadLocalContext. The constructor registers
 * every injected DataSource bean plus the primary one. determineCurrentLookupKey picks the key at
 * call time, and addDataSource registers more pools while running. The parent is always handed
 * this same local map, so the containsKey check matches what the parent can resolve.
 */
package com.jalnerix.db.sharding;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.string.StrUtil;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component("routingDataSource")
@DependsOn("druidDataSourceConfig")
public class RoutingDataSource extends AbstractRoutingDataSource {

    private Map<Object,Object> targetDataSources = new HashMap<Object,Object>();

    @Autowired
    public RoutingDataSource(@Qualifier("dataSource")DataSource dataSource, Map<String, DataSource> pools){
        // Spring fills pools with every DataSource bean, keyed by bean name. "dataSource" is put
        // last, so the primary bean wins that key.
        targetDataSources.putAll(pools);
        targetDataSources.put("dataSource", dataSource);
        super.setTargetDataSources(targetDataSources);
        Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                + " targetDataSources.put and super.setTargetDataSources is " + dataSource);
    }

    @Override
    public Object determineCurrentLookupKey() {
        // If the thread's data source name is registered, for example "db2", it becomes the key.
        // An unknown or unset name falls back to "dataSource".
        if(targetDataSources.containsKey(ThreadLocalContext.get().getDataSource())){
            Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                    + " targetDataSources.containsKey is true and datasource is"
                    + ThreadLocalContext.get().getDataSource());
            return ThreadLocalContext.get().getDataSource();
        }else{
            Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                    + " targetDataSources.containsKey is false and datasource is" +
                    "string dataSource" +
                    "targetDataSources.containsKey is  " + ThreadLocalContext.get().getDataSource());
            return "dataSource";
        }


    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        this.targetDataSources.putAll(targetDataSources);
        super.setTargetDataSources(this.targetDataSources);
        // afterPropertiesSet makes the parent rebuild its resolved data sources from the map, so
        // keys added after startup become routable.
        super.afterPropertiesSet();
        Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                + " RoutingDataSource.setTargetDataSources is " + targetDataSources );
    }

    public void addDataSource(Object key,Object dataSource){
        this.targetDataSources.put(key, dataSource);
        setTargetDataSources(targetDataSources);
        Ulog.info("UserNo--------------------------：" + StrUtil.trimStr(ThreadLocalContext.get().getUser().getOrganID())
                + " RoutingDataSource.addDataSource is " + dataSource );
    }
}
