/*
 * Reads one day's error log folder and counts, for every request path found in it, how many of the
 * folder's files contain at least one error entry of that request. Each entry starts with a line
 * "yyyy-MM-dd HH:mm:ss.SSS [funcID] message", where funcID is the request path kept in
 * ThreadLocalContext (the servlet path, or a task's own id such as "/ErrorLogCalcTask"); lines not
 * starting that way (stack traces, multi-line messages) continue the previous entry and are not
 * counted again.
 */
package com.jalnerix.log.mail;

import com.jalnerix.log.Ulog;
import com.jalnerix.log.mail.pojo.ErrorLogReport;
import com.jalnerix.util.string.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 错误日志统计：按请求统计出现错误的日志文件数，并组装为邮件内容
 * 
 */
public class ErrorLogCalc {

    /**
     * 一条日志的首行：日期 时间 [请求地址] 日志内容
     */
    private static final Pattern ENTRY_START = Pattern
        .compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}[.,]\\d{3} \\[([^\\]]*)\\]");

    /**
     * 没有请求地址的错误（如启动、后台线程）在报表中的显示名称
     */
    private static final String NO_REQUEST = "（无请求地址）";

    /**
     * 读取目录下的错误日志文件，统计每个请求出现在几个文件中
     * 
     * @param folder 错误日志目录，如：logs/errorlogs/2024/01/31
     * @return 按出现文件数从多到少排列的统计结果，目录不存在时为空
     */
    public List<ErrorLogReport> findErrorLog(String folder) {
        // 请求地址 -> 出现的文件数
        Map<String, Integer> fileNums = new LinkedHashMap<String, Integer>();
        for (File file : listLogFiles(folder)) {
            for (String request : findRequests(file)) {
                Integer fileNum = fileNums.get(request);
                fileNums.put(request, fileNum == null ? 1 : fileNum + 1);
            }
        }

        List<ErrorLogReport> reports = new ArrayList<ErrorLogReport>();
        for (Map.Entry<String, Integer> entry : fileNums.entrySet()) {
            reports.add(new ErrorLogReport(entry.getKey(), entry.getValue()));
        }
        reports.sort((a, b) -> a.getFileNum() != b.getFileNum() ? b.getFileNum() - a.getFileNum()
            : a.getRequest().compareTo(b.getRequest()));
        Ulog.info("错误日志目录[" + folder + "]中共有[" + reports.size() + "]个请求出现错误");
        return reports;
    }

    /**
     * 将统计结果组装为html表格
     * 
     * @param reports 统计结果
     * @param folder 错误日志目录
     * @return html内容
     */
    public String htmlFormat(List<ErrorLogReport> reports, String folder) {
        StringBuilder html = StrUtil.append("<div>", "<p>错误日志目录：", escape(folder), "</p>");
        if (reports == null || reports.isEmpty()) {
            return StrUtil.append(html, "<p>未发现错误日志。</p>", "</div>").toString();
        }
        StrUtil.append(html, "<p>共", listLogFiles(folder).size(), "个错误日志文件，", reports.size(), "个请求出现错误。</p>",
            "<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">",
            "<tr><th>序号</th><th>请求</th><th>出现的文件数</th></tr>");
        int no = 0;
        for (ErrorLogReport report : reports) {
            String request = StrUtil.isNull(report.getRequest()) ? NO_REQUEST : report.getRequest();
            StrUtil.append(html, "<tr><td>", ++no, "</td><td>", escape(request), "</td><td>", report.getFileNum(),
                "</td></tr>");
        }
        return StrUtil.append(html, "</table>", "</div>").toString();
    }

    /**
     * 目录下的日志文件，按文件名排序
     */
    private List<File> listLogFiles(String folder) {
        List<File> files = new ArrayList<File>();
        if (StrUtil.isNull(folder)) {
            return files;
        }
        File[] all = new File(folder).listFiles(File::isFile);
        if (all == null) {
            Ulog.info("错误日志目录[" + folder + "]不存在");
            return files;
        }
        files.addAll(Arrays.asList(all));
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /**
     * 一个日志文件中出现错误的请求地址（去重）
     */
    private Set<String> findRequests(File file) {
        Set<String> requests = new HashSet<String>();
        try (InputStream in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = ENTRY_START.matcher(line);
                if (matcher.find()) {
                    requests.add(matcher.group(1).trim());
                }
            }
        } catch (IOException e) {
            Ulog.error(e);
        }
        return requests;
    }

    /**
     * html转义
     */
    private String escape(String text) {
        return StrUtil.trimStr(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
            "&quot;");
    }
}
