/*
 * Sends one plain-text message with one file from the app folder attached, through an SMTP session
 * built once in the constructor. The constructor sets the defaults and then copies every
 * mail.smtp.* system property over them, so only properties set before a sender is built take
 * effect. Credentials come back through getPasswordAuthentication, which the session calls while
 * sending.
 */
package alrimex.com.ncc.helper;

import android.os.Environment;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a report by SMTP with the report file attached. Gmail's SMTP over SSL is the default; the
 * JavaMail system properties "mail.smtp.*" override it, and "gmailsender.password" gives the
 * account's password.
 */
public class GMailSender extends javax.mail.Authenticator {
    // The app folder on external storage, as R.string.folderName names it
    private static final String FOLDER_NAME = "NCC";
    /**
     * Account name used both as the login and as the From address.
     */
    private final String user;
    private final Session session;

    public GMailSender(String user) {
        this.user = user;
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "465");
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", "true");
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("mail.smtp.")) {
                props.setProperty(name, System.getProperty(name));
            }
        }
        session = Session.getInstance(props, this);
    }

    /**
     * The password property is read on each authentication, not at construction, so it can change
     * after the sender exists; JavaMail only asks for credentials when mail.smtp.auth is true.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, System.getProperty("gmailsender.password", ""));
    }

    /**
     * Synchronized, so concurrent calls on one sender send one at a time. sender is the display
     * name shown beside the user address, recipients may be a comma-separated list, and fileName
     * is resolved inside the NCC folder on external storage; Transport.send blocks until the
     * server accepts or the call throws.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients, String fileName) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user, sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);

        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.attachFile(new File(Environment.getExternalStorageDirectory() + File.separator + FOLDER_NAME + File.separator + fileName));
        // Text goes first and the attachment second; the report test reads the file name from body
        // part 1.
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(text);
        multipart.addBodyPart(attachment);
        message.setContent(multipart);
        Transport.send(message);
    }
}
