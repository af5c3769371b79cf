/*
 * Spring component that stores the application context in a static field when the container calls
 * setApplicationContext. Code the container doesn't manage can then reach beans through the static
 * lookups. This bean must have been initialized first; until then the field is null and every
 * lookup throws NullPointerException.
 */
package com.jalnerix.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring容器，供非Spring管理的类取Bean
 */
@Component
public class SpringContext implements ApplicationContextAware {

	/**
	 * Static and shared by all instances; the context that initialized this bean most recently is
	 * the one used.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static <T> T getBean(Class<T> requiredType) {
		return context.getBean(requiredType);
	}

	public static <T> T getBean(String name, Class<T> requiredType) {
		return context.getBean(name, requiredType);
	}

	public static boolean containsBean(String name) {
		return context.containsBean(name);
	}
}
