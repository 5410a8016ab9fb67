/*
 * Mutable challenge record that names a sender, a receiver, a challenge definition and a message,
 * plus one payload. The payload is either a string or bytes. The two payload setters keep just one
 * payload field non-null and set payloadType to match it, so readers check getPayloadType before
 * choosing getPayload or getPayloadBinary.
 */
package com.jalvedex.social;

public class PPYSocialChallengeRecord {
    public static final int PAYLOAD_STRING = 0;
    public static final int PAYLOAD_BINARY = 1;
    private int recordID;
    private int challengeDefinitionID;
    /**
     * A new record reports PAYLOAD_STRING even though both payload fields are still null.
     */
    private int payloadType = PAYLOAD_STRING;
    private int senderUserID;
    private int receiverUserID;
    private String payload;
    private String message;
    private byte[] payloadBinary;

    public int getChallengeDefinitionID() {
        return this.challengeDefinitionID;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPayload() {
        return this.payload;
    }

    public byte[] getPayloadBinary() {
        return this.payloadBinary;
    }

    public int getPayloadType() {
        return this.payloadType;
    }

    public int getReceiverUserID() {
        return this.receiverUserID;
    }

    public int getRecordID() {
        return this.recordID;
    }

    public int getSenderUserID() {
        return this.senderUserID;
    }

    public void setChallengeDefinitionID(int challengeDefinitionID) {
        this.challengeDefinitionID = challengeDefinitionID;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Clears the bytes and switches the type. For example, calling setPayloadBinary(data) and then
     * setPayload("x") leaves payloadBinary null and type 0.
     */
    public void setPayload(String payload) {
        this.payload = payload;
        this.payloadBinary = null;
        this.payloadType = PAYLOAD_STRING;
    }

    /**
     * Mirrors setPayload: it drops the string and sets the type to 1.
     */
    public void setPayloadBinary(byte[] payloadBinary) {
        this.payloadBinary = payloadBinary;
        this.payload = null;
        this.payloadType = PAYLOAD_BINARY;
    }

    public void setReceiverUserID(int receiverUserID) {
        this.receiverUserID = receiverUserID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public void setSenderUserID(int senderUserID) {
        this.senderUserID = senderUserID;
    }
}
