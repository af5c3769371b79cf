/*
 * Value holder pairing a request string with an int fileNum, defaulting to "" and 0. Equality
 * requires both fields to match.
 */
package com.jalnerix.log.mail.pojo;

/**
 * 错误日志组装的实体
 * 
 */
public class ErrorLogReport {
    private String request = "";
    private int fileNum = 0;

    public ErrorLogReport() {
    }

    public ErrorLogReport(String request, int fileNum) {
        this.request = request;
        this.fileNum = fileNum;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ErrorLogReport)) {
            return false;
        }
        ErrorLogReport report = (ErrorLogReport) obj;
        // Both fields must agree: reports ("/a", 2) and ("/a", 3) are not equal.
        if (this.request.equals(report.getRequest()) && this.fileNum == report.getFileNum()) {
            return true;
        } else {
            return false;
        }
    }
}
