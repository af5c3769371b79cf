/*
 * On each refresh of the root Spring context, loads every Sys_Startup_Run row ordered by
 * display_order. For each row whose class name matches a registered bean, it fetches that bean as
 * a SpringStartupListener and runs it on a new thread. Refreshes of child contexts are ignored.
 */
package com.jalnerix.spring.startup.listener;

import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.sys.model.Sys_Startup_Run;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * spring容器启动监听事件
 */
@Component
public class SpringStartupEvent implements ApplicationListener<ContextRefreshedEvent> {

	@Autowired
	private AbsModelRepository dao;
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if (event.getApplicationContext().getParent() != null) {
			// 只在根容器刷新时启动线程
			return;
		}
		Sys_Startup_Run startupQuery = new Sys_Startup_Run();
		startupQuery.setOrderBy(Sys_Startup_Run.Field.display_order.asc());
		// Rows whose class name matches no bean are skipped, so a stale row does not stop the loop
		// or the later listeners.
		startupQuery.where().setCheckWhere(false);
		List<Sys_Startup_Run> startupList = dao.findAll(startupQuery, false);
		SpringStartupListener listener;
		for (Sys_Startup_Run startup:startupList) {
			if(!SpringContext.containsBean(startup.getClassName())) {
				continue;
			}
			listener = SpringContext.getBean(startup.getClassName(),SpringStartupListener.class);
			// Threads start in display order but then run concurrently, so no listener waits for
			// an earlier one to finish.
			new Thread(listener).start();
		}
		
	}
	

}
