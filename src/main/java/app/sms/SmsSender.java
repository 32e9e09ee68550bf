package app.sms;

/**
 * Contract for sending message to phoneNumber, along with tabName.
 */
public interface SmsSender {
    public void sendMessage(String phoneNumber, String message, String tabName);
}
