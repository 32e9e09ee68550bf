package com.talsarix.smslibrary.firebase;

/**
 * A message as read from the remote tree (messages/sms/...), mapped by field name.
 */
public class SmsDbData {
    public int postId;
    public int catId;
    public String message;
}
