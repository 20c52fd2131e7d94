/*
 * Mutable message record built through setters. The transfer case reuses the generic fields
 * instead of adding new ones, so a reader must check type before taking content as an amount or
 * filePath as a remark.
 */
package com.minelin.wahu.bean.message;

/**
 * A chat message; a transfer is type 29, with the amount as content and the remark as filePath.
 */
public class ChatMessage {

    /**
     * Compared against numeric codes such as 29 for a transfer; content and filePath carry the
     * transfer meanings only when it matches.
     */
    private int type;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String content;
    private String filePath;
    private String objectId;
    private String packetId;
    private double doubleTimeSend;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setDoubleTimeSend(double doubleTimeSend) {
        this.doubleTimeSend = doubleTimeSend;
    }
}
