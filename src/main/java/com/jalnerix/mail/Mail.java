/*
 * Collects subject, body, de-duplicated To/Cc/Bcc lists and named attachments. send then builds a
 * multipart MIME message with the JavaMailSenderImpl bean from the Spring context. When no
 * recipient was added, recipients default to the semicolon-separated "mail.to" property. Sending
 * is skipped when the host is empty or the sender nickname contains "DEV". On a
 * SendFailedException the recipient lists are replaced by the valid-but-unsent addresses and, when
 * there are any, send calls itself again; other send failures reach the caller.
 */
package com.jalnerix.mail;

import com.jalnerix.log.Ulog;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * 发送邮件的实体
 * 
 */
public class Mail {

    private String subject = "";

    private List<String> toList = new ArrayList<String>();

    private List<String> ccList = new ArrayList<String>();

    private List<String> bccList = new ArrayList<String>();

    /**
     * LinkedHashMap keeps attachments in insertion order; adding the same name again replaces the
     * earlier file.
     */
    private Map<String, File> attachments = new LinkedHashMap<String, File>();

    private String text = "";

    /**
     * Only changed through setText; the one-argument form resets it to plain text.
     */
    private boolean isHtml = false;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * 设置发送内容
     * @param text
     * @param isHtml
     */
    public void setText(String text, boolean isHtml) {
        this.text = text;
        this.isHtml = isHtml;
    }

    /**
     * 添加收件人
     * @param to
     */
    public void addTo(String to) {
        // Blank values rejected by StrUtil.isNull are ignored and exact repeats are added once, so
        // the list holds no duplicates.
        if (StrUtil.isNull(to)) {
            return;
        }
        if (!toList.contains(to)) {
            toList.add(to);
        }
    }

    /**
     * 返回收件人列表
     */
    public List<String> getToList() {
        // Returns the live list, not a copy, so caller changes affect what send uses.
        return toList;
    }

    /**
     * 抄送
     * @param cc
     */
    public void addCc(String cc) {
        if (StrUtil.isNull(cc)) {
            return;
        }
        if (!ccList.contains(cc)) {
            ccList.add(cc);
        }
    }

    /**
     * 返回抄送人列表
     */
    public List<String> getCcList() {
        return ccList;
    }

    /**
     * 添加密送
     * @param bcc
     */
    public void addBcc(String bcc) {
        if (StrUtil.isNull(bcc)) {
            return;
        }
        if (!bccList.contains(bcc)) {
            bccList.add(bcc);
        }
    }

    /**
     * 返回密送人列表
     */
    public List<String> getBccList() {
        return bccList;
    }

    /**
     * 添加附件，文件不存在时忽略
     * @param name
     * @param file
     */
    public void addAttachment(String name, File file) {
        // A file that does not exist is silently dropped, so the mail goes out without it.
        if (!file.exists()) {
            return;
        }
        attachments.put(name, file);
    }

    /**
     * 获取附件列表
     */
    public Map<String, File> getAttachments() {
        return attachments;
    }

    /**
     * 内容是否为html格式
     */
    public boolean isHtml() {
        return isHtml;
    }

    /**
     * 发送邮件
     */
    public void send() {
        // The sender is looked up on every call, so host and properties always reflect the Spring
        // configuration.
        JavaMailSenderImpl mailSender = SpringContext.getBean(JavaMailSenderImpl.class);

        if (StrUtil.isNull(mailSender.getHost())) {
        	Ulog.warn("smtp地址为空，未发送邮件！");
            return;
        }

        // For example "one;two" yields two To entries; empty segments are dropped by addTo.
        if (getToList().isEmpty()) {
            String toList = mailSender.getJavaMailProperties().getProperty("mail.to");
            String[] toListArray = toList.split(";");
            for (String to : toListArray) {
                addTo(to);
            }
        }

        // Still empty after the fallback, so there is nobody to send to.
        if (getToList().isEmpty()) {
            throw new RuntimeException("未设置收件人");
        }

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = null;
        try {
            String from = mailSender.getJavaMailProperties().getProperty("mail.from");
            String nickname = StrUtil.trimStr(mailSender.getJavaMailProperties().getProperty("mail.from.nickname"));
            // A nickname containing "dev" in any letter case stops sending silently, after the
            // recipients are already filled in.
            if (nickname.toUpperCase().indexOf("DEV") >= 0) {
                return;
            }
            // The nickname is MIME-encoded so non-ASCII text survives in the From header, which
            // takes the form nickname<from>.
            String nick = MimeUtility.encodeText(nickname);
            message.setFrom(new InternetAddress(nick + "<" + from + ">"));

            // true enables multipart mode, which the attachment calls below require.
            helper = new MimeMessageHelper(message, true);
            helper.setTo(getToList().toArray(new String[0]));
            helper.setSubject(getSubject());
            if (!getCcList().isEmpty()) {
                helper.setCc(getCcList().toArray(new String[0]));
            }
            if (!getBccList().isEmpty()) {
                helper.setBcc(getBccList().toArray(new String[0]));
            }

            if (!getAttachments().isEmpty()) {
                for (String name : getAttachments().keySet()) {
                    helper.addAttachment(name, getAttachments().get(name));
                }
            }

            helper.setText(getText(), isHtml());
        } catch (MessagingException | UnsupportedEncodingException e) {
            // Message-building failures are rethrown unchecked, so callers need not declare mail
            // exceptions.
            throw new RuntimeException(e);
        }

        try {
            mailSender.send(message);
        } catch (MailSendException e) {
            Map<Object, Exception> eMap = e.getFailedMessages();
            for (Map.Entry<Object, Exception> entry : eMap.entrySet()) {
                // Only the first entry carrying a SendFailedException triggers a retry; other
                // failures fall through to printing the stack trace.
                if (entry.getKey() != null && entry.getValue() instanceof SendFailedException) {
                    SendFailedException addressFailed = (SendFailedException) entry.getValue();
                    Address[] errorAddress = addressFailed.getInvalidAddresses();
                    Ulog.error("邮件发送失败："+JsonUtil.toJson(errorAddress));
                    Address[] unsendList = addressFailed.getValidUnsentAddresses();
                    // All three lists are cleared, so every address kept for the retry is sent as
                    // a To recipient.
                    getToList().clear();
                    getCcList().clear();
                    getBccList().clear();
                    // 仅向有效但未发送的地址重新发送；没有时不再重发（无效地址已记入日志）
                    if (unsendList == null || unsendList.length == 0) {
                        return;
                    }
                    for (Address address : unsendList) {
                        InternetAddress iAddress = (InternetAddress) address;
                        // Addresses with a personal name are rebuilt as personal<address>; others
                        // use the bare address.
                        addTo(StrUtil.isNull(iAddress.getPersonal()) ? iAddress.getAddress() : iAddress.getPersonal() + "<" + iAddress.getAddress() + ">");
                    }
                    // The retry runs the whole send again, to the valid-unsent addresses only.
                    send();
                    return;
                }
            }
            // Failures without an address-level cause (connection, authentication) go to the
            // caller.
            throw e;
        }

    }
}
