/*
 * Static logging facade over one SLF4J logger that appends to each message the source location of
 * the first stack frame outside a list of excluded file names. It also appends request context
 * read from ThreadLocalContext and the "ip" system property. The String and Object overloads wrap
 * their argument in a Supplier, so every level goes through one Supplier method. That method
 * checks the level, drops text rejected by StrUtil.isNull, then builds the suffix through
 * callMethod. Throwables are rendered as full stack traces before logging.
 */
package com.jalnerix.log;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具，在日志内容后追加调用位置和上下文信息
 */
public class Ulog {
    /**
     * Shared by every level; getLogger hands out this same instance so callers can log without the
     * location suffix.
     */
    static Logger logger = LoggerFactory.getLogger(Ulog.class);

    private Ulog() {
    }

    /**
     * error级别日志
     * @param e
     */
    public static void error(Throwable e) {
        // A null throwable is logged as a plain error message instead of being dereferenced.
        if (e == null) {
        	error("传入的错误日志为空");
            return;
        }
        // The supplier reads the thread context, including the user's id and organ id. If building
        // or logging the text throws, the logging failure and the original throwable are both
        // printed to standard error with the two markers below.
        try {
            // The stack trace text is only rendered if the Supplier overload finds the error level
            // enabled.
            error(() -> {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                return StrUtil.append(sw.toString(),
                    "====policyUuid:[" + ThreadLocalContext.get().getPolicyUuid() + "] traceId:["
                    + ThreadLocalContext.get().getTraceId() + "]thread:[",
                    ThreadLocalContext.get().getThreadUUID(), "] pk_uuid:[",
                    ThreadLocalContext.get().getUser().getId(), "] ip:[", System.getProperty("ip"), "] organID:[",
                    ThreadLocalContext.get().getUser().getOrganID(), "]").toString();
            });
        } catch (Exception e2) {
            error("错误日志打印日志报错，报错原因如下：");
            e2.printStackTrace();
            error("引起错误日志打印报错原因如下：");
            e.printStackTrace();
        }
 
    }

    /**
     * @param message
     */
    public static void error(String message) {
    	error( ()-> message );
    }

    /**
     * @param message
     */
    public static void error(Object message) {
        // The object is serialized to JSON only after the level check in the Supplier overload
        // passes.
        error( ()-> JsonUtil.toJson(message));
    }

    /**
     * @param message
     */
    public static void error(Supplier<String> message) {
    	if(!logger.isErrorEnabled()) {
    		return;
    	}
    	// The supplier is called twice, here and when building the message, so it must return the
    	// same text each time and have no side effects.
    	if(StrUtil.isNull(message.get())) {
    		return;
    	}
    	// The location and context suffix follows one space, e.g. "saved
    	// OrderService.java:87====policyUuid:[...] ...".
    	String msg = message.get() + " " + callMethod() ;
    	logger.error(msg);
    }

    /**
     * @param message
     */
    public static void debug(String message) {
        debug( ()-> message);
    }

    /**
     * @param message
     */
    public static void debug(Object message) {
        debug( ()-> JsonUtil.toJson(message));
    }

    /**
     * @param message
     */
    public static void debug(Supplier<String> message) {
    	if(!logger.isDebugEnabled()) {
    		return;
    	}
    	
    	if(StrUtil.isNull(message.get())) {
    		return;
    	}
    	
    	String msg = message.get() + " " + callMethod() ;
    	logger.debug(msg);
    }

    /**
     * @param message
     */
    public static void info(String message) {
        info( ()-> message);
    }

    /**
     * @param message
     */
    public static void info(Object message) {
        info( ()-> JsonUtil.toJson(message));
    }

    /**
     * @param message
     */
    public static void info(Supplier<String> message) {
    	// Returns early only when info, debug and trace are all disabled; otherwise logger.info is
    	// called and the backend applies its own level filter.
    	if(!logger.isInfoEnabled() && !logger.isDebugEnabled() && !logger.isTraceEnabled()) {
    		return;
    	}
    	
    	if(StrUtil.isNull(message.get())) {
    		return;
    	}
    	
    	String msg = message.get() + " " + callMethod() ;
    	logger.info(msg);
    }

    /**
     * @param message
     */
    public static void warn(String message) {
        warn( ()-> message);
    }

    /**
     * @param message
     */
    public static void warn(Object message) {
        warn( ()-> JsonUtil.toJson(message));
    }

    /**
     * @param message
     */
    public static void warn(Supplier<String> message) {
    	// Same pattern as info: skips only when none of trace, debug, info or warn is enabled.
    	if(!logger.isTraceEnabled() && !logger.isDebugEnabled() && !logger.isInfoEnabled() && !logger.isWarnEnabled()) {
    		return;
    	}
    	
    	if(StrUtil.isNull(message.get())) {
    		return;
    	}
    	
    	String msg = message.get() + " " + callMethod() ;
    	logger.warn(msg);
    }
    
    public static Logger getLogger() {
        return logger;
    }
    
    /**添加过滤异常信息*/
    public static List<String> excludeClass = new ArrayList<>();
    static {
        // Entries are compared with the file-name stem of a stack frame, such as "Thread" from a
        // Thread.java frame, or with the whole "Native Method" and "Unknown Source" markers. This
        // skips frames of this facade, reflection, AOP proxies and data-access helpers. The list
        // is public and mutable, so callers can add names.
        excludeClass.add("Thread");
        excludeClass.add("Unknown Source");
        excludeClass.add("Ulog");
        excludeClass.add("MySqlPackageCallback");
        excludeClass.add("JdbcTemplate");
        excludeClass.add("JdbcTemplateHandle");
        excludeClass.add("AbsDao");
        excludeClass.add("AbsHandle");
        excludeClass.add("SysOptLog");
        excludeClass.add("BaseController");
        excludeClass.add("Native Method");
        excludeClass.add("NativeMethodAccessorImpl");
        excludeClass.add("DelegatingMethodAccessorImpl");
        excludeClass.add("Method");
        excludeClass.add("AopUtils");
        excludeClass.add("ReflectiveMethodInvocation");
        excludeClass.add("DelegatingIntroductionInterceptor");
        excludeClass.add("JdkDynamicAopProxy");
        excludeClass.add("SqlLog");
        excludeClass.add("SqlUtil");
        excludeClass.add("RequestLog");
        excludeClass.add("AbsModelRepositoryImp");
        excludeClass.add("RepositoryFactorySupport");
        excludeClass.add("DefaultMethodInvokingMethodInterceptor");
        excludeClass.add("TransactionInterceptor");
        excludeClass.add("TransactionAspectSupport");
        excludeClass.add("PersistenceExceptionTranslationInterceptor");
        excludeClass.add("CrudMethodMetadataPostProcessor");
        excludeClass.add("ExposeInvocationInterceptor");
        excludeClass.add("DbUnitHelperImp");
        excludeClass.add("TestHelper");
    }

    /**
     * 返回第一个不在过滤列表中的调用位置及上下文信息
     */
    public static String callMethod() {
        // Index 0 is normally Thread.getStackTrace itself and the next frames are inside Ulog,
        // which is why "Thread" and "Ulog" are in the exclusion list.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String className = "";
        String[] classAttr = null;
        for (StackTraceElement ste : stackTrace) {
            className = ste.toString();

            // StackTraceElement.toString ends with "(File.java:line)"; the text between the
            // parentheses becomes the location, e.g. "OrderService.java:87".
            className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));

            // Splitting "OrderService.java:87" on dots gives "OrderService" first, so exclusion
            // goes by source file name, not class or method. "Native Method" has no dot and is
            // compared whole.
            classAttr = className.split("\\.");

            if (!excludeClass.contains(classAttr[0])) {
                // Builds "OrderService.java:87====policyUuid:[..] traceId:[..] thread:[..]
                // pk_uuid:[..] optId:[..] ip:[..] organID:[..] rqstSource:[..] rqstType:[..]" from
                // the current thread's context.
                return StrUtil.append(className, "====policyUuid:[" + ThreadLocalContext.get().getPolicyUuid() + "] traceId:["
                		+ ThreadLocalContext.get().getTraceId() + "] thread:[" + ThreadLocalContext.get().getThreadUUID(), "] pk_uuid:[",
                		ThreadLocalContext.get().getUser().getId(), "] optId:[", ThreadLocalContext.get().getUser().getOptID(), "] ip:[", System.getProperty("ip"), "] organID:[",
                		ThreadLocalContext.get().getUser().getOrganID(), "] rqstSource:[", ThreadLocalContext.get().getRqstSource(), "] rqstType:[", ThreadLocalContext.get().getRqstType(), "]").toString();
            }
        }
        // Reached only when every frame is excluded, so the message is logged with no location or
        // context.
        return "";
    }
    

}
