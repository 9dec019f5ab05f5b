/*
 * Holds method-name strings; each value is its field name without the "Method" suffix, such as
 * "init" for initMethod. The fields are public static but not final, so an assignment anywhere
 * changes the value every reader sees.
 */
package app.flutter.chart;

public class ChannelMethods {

    public static String initMethod="init";
    public static String configMethod = "config";
    public static String connectMethod = "connect";
    public static String updateMessageExpansionMethod = "updateMessageExpansion";
    public static String removeMessageExpansionForKeyMethod = "removeMessageExpansionForKey";
    public static String addTagMethod = "addTag";
    public static String removeTagMethod = "removeTag";
    public static String updateTagMethod = "updateTag";
    public static String getTagsMethod = "getTags";
    public static String sendMessageCallBackMethod = "sendMessageCallBack";
    public static String refreshUserInfoCallBackMethod = "refreshUserInfoCallBack";
    public static String receiveMessageCallBackMethod = "receiveMessageCallBack";
    public static String joinChatRoomCallBackMethod = "joinChatRoomCallBack";
    public static String joiningChatRoomCallBackMethod = "joiningChatRoomCallBack";

}
