/*
 * Holds notification hub settings as static, non-final strings: hub name, listen-only and
 * full-access connection strings, and a sender ID.
 */
package mx.com.ixlefen.TDUPremium;

public class NotificationSettings {

    public static String HubName = "YOUR_HUB_NAME";
    /**
     * Uses the Endpoint;SharedAccessKeyName;SharedAccessKey format with semicolon-separated
     * fields.
     */
    public static String HubListenConnectionString = "Endpoint=sb://notificationhub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";
    public static String HubFullAccess = "Endpoint=sb://notificationhub.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_FULL_ACCESS_KEY";
    public static String SenderId = "YOUR_SENDER_ID";

}
