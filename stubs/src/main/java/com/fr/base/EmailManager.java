// Replacement for the framework's mail sender: javax.mail to the SMTP server the mail settings name.
package com.fr.base;

import com.fr.config.EmailServerConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class EmailManager {

    private static final String TIMEOUT = "30000";
    private static final EmailManager INSTANCE = new EmailManager();

    static {
        INSTANCE.resetMailProperties();
    }

    private volatile String mailHost;
    private volatile int port = 25;
    private volatile String encryptionMethod;
    private volatile String user;
    private volatile String password;
    private volatile String fromEmailAddress;

    /**
     * The manager with the saved mail settings.
     */
    public static EmailManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the saved mail settings again.
     */
    public void resetMailProperties() {
        EmailServerConfig config = EmailServerConfig.getInstance();
        mailHost = config.getMailHost();
        port = config.getPort();
        encryptionMethod = config.getEncryptionMethod();
        user = config.getUser();
        password = config.getPassword();
        fromEmailAddress = config.getFromEmailAddress();
    }

    /**
     * True when a host and a sender address are set.
     */
    public boolean isEmailConfigValid() {
        return StringUtils.isNotEmpty(mailHost) && StringUtils.isNotEmpty(fromEmailAddress);
    }

    /**
     * Sends a plain text mail to the addresses (comma separated).
     */
    public void send(String toAddress, String subject, String content) throws MessagingException {
        if (!isEmailConfigValid()) {
            throw new MessagingException("The mail server or the sender address is not set");
        }
        MimeMessage message = new MimeMessage(createSession());
        message.setFrom(new InternetAddress(fromEmailAddress));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }

    /**
     * Sends the test mail that shows these settings work.
     */
    public void sendTestMail(String toAddress, Locale locale) throws MessagingException {
        send(toAddress, InterProviderFactory.getProvider().getLocText("Dec-Mail_Test_Subject"),
                InterProviderFactory.getProvider().getLocText("Dec-Mail_Test_Content"));
    }

    private Session createSession() {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", mailHost);
        props.setProperty("mail.smtp.port", String.valueOf(port));
        props.setProperty("mail.smtp.connectiontimeout", TIMEOUT);
        props.setProperty("mail.smtp.timeout", TIMEOUT);
        props.setProperty("mail.smtp.writetimeout", TIMEOUT);
        String method = encryptionMethod == null ? "" : encryptionMethod.toLowerCase(Locale.ROOT);
        if (method.contains("ssl")) {
            props.setProperty("mail.smtp.ssl.enable", "true");
        } else if (method.contains("tls")) {
            props.setProperty("mail.smtp.starttls.enable", "true");
            props.setProperty("mail.smtp.starttls.required", "true");
        }
        if (StringUtils.isEmpty(user)) {
            return Session.getInstance(props);
        }
        props.setProperty("mail.smtp.auth", "true");
        final String name = user;
        final String secret = password;
        return Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(name, secret);
            }
        });
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }
}
