package com.priravik.priravik.struct;

/** Who sends and who receives a delivery, with a note for the courier. */
public class DeliveryInfo extends JsonParcelable {

    public String senderName;
    public String senderPhone;
    public String recipientName;
    public String recipientPhone;
    public String comment;
    public String description;
    public Boolean approved;

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String senderName() {
        return senderName;
    }

    public String senderPhone() {
        return senderPhone;
    }

    public String recipientName() {
        return recipientName;
    }

    public String recipientPhone() {
        return recipientPhone;
    }

    /** The note for the courier. */
    public String note() {
        return comment;
    }

    /** What the edit screen hands back: these contacts, marked approved or not. */
    public DeliveryInfo toResult(boolean approved) {
        DeliveryInfo result = new DeliveryInfo();
        result.senderName = senderName;
        result.senderPhone = senderPhone;
        result.recipientName = recipientName;
        result.recipientPhone = recipientPhone;
        result.comment = comment;
        result.description = description;
        result.approved = approved;
        return result;
    }

    public static final Creator<DeliveryInfo> CREATOR = new Creator<>(DeliveryInfo.class);
}
