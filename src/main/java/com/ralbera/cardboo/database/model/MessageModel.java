/*
 * Serializable message record with read and selection flags, plus title and ad fields for system
 * messages.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 消息数据结构
 */
public class MessageModel implements Serializable {
    private static final long serialVersionUID = 4455195735366701130L;
    public int mMsgID = 0;
    public int mUserID = 0;
    public int mCompanyID = 0;
    public int mSenderID = 0;
    public String mMsgType = null;
    public String mMsgTime = null;
    public String mMsgContent = null;
    public String mMsgImageLink = null;
    public boolean mIsRead = false;
    public boolean mIsSelected = false; // 是否被选中(多选删除使用)

    /**
     * 以下为系统广告信息特有
     */
    public boolean mIsSystem = false;

    public String mMsgTitle = null;
    public int mMsgCallADVersion = 0;
    public int mMsgCallADID = 0;

    /**
     * Two messages are equal when both the message ID and the system flag match, so a user message
     * and a system message with the same ID stay distinct; null gives false, and the argument is
     * cast directly, so pass only MessageModel or null.
     */
    @Override
    public boolean equals(Object o) {

        MessageModel messageModel = (MessageModel) o;
        return (messageModel != null && this.mMsgID == messageModel.mMsgID && this.mIsSystem == messageModel.mIsSystem);
    }
}
