/*
 * Registers four servlet filters with Spring Boot, each bound to URL suffix patterns and given an
 * explicit order so they run as one chain: timing first, then authority, then the thread-local
 * context, then exception handling. The authority filter is mapped only to *.do, so requests
 * ending in .controller pass through the other three and skip it.
 */
package com.jalnerix.spring.config.filter;

import com.jalnerix.web.filter.Filter00TimeConsuming;
import com.jalnerix.web.filter.Filter01Authority;
import com.jalnerix.web.filter.Filter02ThreadLocalContext;
import com.jalnerix.web.filter.Filter03Exception;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * filter配置类
 */
@Configuration
public class FilterConfig {

    /**
     * 耗时统计Filter
     *
     * @return 执行bean
     */
    @Bean
    public FilterRegistrationBean filter00TimeConsuming() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new Filter00TimeConsuming());
        registration.addUrlPatterns("*.controller", "*.do");
        registration.setName("filter00TimeConsuming");
        // Lower order runs earlier, so order 1 makes timing wrap every later filter in the chain.
        registration.setOrder(1);
        return registration;
    }

    /**
     * 权限Filter
     *
     * @return 执行bean
     */
    @Bean
    public FilterRegistrationBean filter01Authority() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new Filter01Authority());
        registration.addUrlPatterns("*.do");
        registration.setName("filter01Authority");
        registration.setOrder(2);
        return registration;
    }

    /**
     * 注册 ThreadLocal Context Filter
     */
    @Bean
    public FilterRegistrationBean filter02ThreadLocalContext() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new Filter02ThreadLocalContext());
        registration.addUrlPatterns("*.controller", "*.do");
        registration.setName("filter02ThreadLocalContext");
        // Order 3 places this after the authority filter, so for *.do requests the authority check
        // runs before this filter does its work.
        registration.setOrder(3);
        return registration;
    }

    /**
     * 处理异常Filter
     *
     * @return 执行bean
     */
    @Bean
    public FilterRegistrationBean filter03Exception() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new Filter03Exception());
        registration.addUrlPatterns("*.controller", "*.do");
        registration.setName("filter03Exception");
        // Order 4 makes this the innermost of the four filters, closest to the servlet that
        // handles the request.
        registration.setOrder(4);
        return registration;
    }

}
