/*
 * Daily scheduled job that collects the previous day's error log reports through ErrorLogCalc,
 * renders them as HTML and mails them. No recipient is added, so Mail falls back to its configured
 * defaults. A cache key guards against a second run on the same day.
 */
package com.jalnerix.log.mail;

import com.jalnerix.cache.CacheManager;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.log.mail.pojo.ErrorLogReport;
import com.jalnerix.mail.Mail;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.path.PathFactory;

import java.util.Date;
import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 错误日志统计定时任务
 * 
 */
@Component
public class ErrorLogCalcTask {
    /**
     * 每天1点启动
     */
    @Scheduled(cron = "0 0 1 * * *")
    public void startTask() {
        // The key embeds today's date, so the guard only blocks repeat runs within one day.
        String key = "ErrorLogCalcTask" + DateUtil.date2String(new Date());
        //在缓存中有该key就表示定时任务执行过了
        if (CacheManager.get(key) != null) {
            return;
        }
        //缓存中没有该key就开始执行定时任务，并将key保存到缓存
        CacheManager.put(key, key, 120);
        // Tags the thread context with this task's function id before any work starts.
        ThreadLocalContext.get().getUser().setFuncID("/ErrorLogCalcTask");
        ErrorLogCalc logCalc = new ErrorLogCalc();
        //获取日志文件的存放路径
        String filePath = PathFactory.getProperty() + "logs/errorlogs/" + DateUtil.date2String(DateUtil.addDate(new Date(),
            DateUtil.DateType.DAY, -1), "yyyy/MM/dd");
        // The path points at the previous day's yyyy/MM/dd folder, since the job fires after
        // midnight.
        List<ErrorLogReport> errorReport = logCalc.findErrorLog(filePath);
        String mailText = logCalc.htmlFormat(errorReport, filePath);
        //发送到指定邮箱
        Mail mail = new Mail();
        mail.setSubject("错误日志统计信息-" + DateUtil.date2String(DateUtil.addDate(new Date(), DateUtil.DateType.DAY, -1), "yyyy-MM-dd"));
        // Marked as HTML so htmlFormat's markup is rendered; the subject carries the previous
        // day's date to match the folder read.
        mail.setText(mailText, true);
        mail.send();
    }
}
