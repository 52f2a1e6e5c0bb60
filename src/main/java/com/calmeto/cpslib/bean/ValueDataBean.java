package com.calmeto.cpslib.bean;

import org.json.JSONObject;

/**
 * The whole getTask reply of the notice service: err, desc and the message in dat. An empty or
 * missing dat reads as msgType 0, which is no known kind.
 */
public class ValueDataBean {
    public int err;
    public String desc;
    public Message dat;

    public static class Message {
        public int msgType;
        public String title;
        public String content;
        public String picture;
        /** A web link, or a JSON object {appid, path} naming a WeChat mini program. */
        public String url;
        public int showBtn;
        public String btnUrl;
        public String btnValue;
        public String keyValue;
        public int second;
        public String newsContent;
        public String newsVersion;
        public String versionUrl;
    }

    private Message message() {
        // A missing dat gives a fresh, unstored empty Message, so the getters return 0 or null
        // instead of throwing.
        return dat == null ? new Message() : dat;
    }

    public int getMsgType() {
        return message().msgType;
    }

    public String getTitle() {
        return message().title;
    }

    public String getContent() {
        return message().content;
    }

    public String getPicture() {
        return message().picture;
    }

    public String getUrl() {
        return message().url;
    }

    public int getShowBtn() {
        return message().showBtn;
    }

    public String getBtnUrl() {
        return message().btnUrl;
    }

    public String getBtnValue() {
        return message().btnValue;
    }

    public String getKeyValue() {
        return message().keyValue;
    }

    public int getSecond() {
        return message().second;
    }

    public String getNewsContent() {
        return message().newsContent;
    }

    public String getNewsVersion() {
        return message().newsVersion;
    }

    public String getVersionUrl() {
        return message().versionUrl;
    }

    public String getAppid() {
        return miniProgram("appid");
    }

    public String getPath() {
        return miniProgram("path");
    }

    /**
     * appid and path both come from the same url field, read as JSON on each call.
     */
    private String miniProgram(String key) {
        try {
            // Anything that is not a JSON object, such as a web link, gives null. A JSON object
            // without the key gives an empty string.
            return new JSONObject(getUrl()).optString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
