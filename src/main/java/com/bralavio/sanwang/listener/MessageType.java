package com.bralavio.sanwang.listener;

/* 消息类型 */
public enum MessageType{
    /**
     * The constants carry no codes or values; only the name tells them apart.
     */
    SYSTEM,/* 系统 */
    PERSON,/* 联系人 */
    ORDER,/* 工单 */
    GROUP_HIGH,/* 群组公告 */
    FRIEND,/* 好友消息 */
    GROUP_PERSON/* 群组 */
}
