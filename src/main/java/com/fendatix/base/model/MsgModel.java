/*
 * A message record; id is held as a long while every other field is text, status included.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    消息，实体类
 */
public class MsgModel extends BaseModel {

    /**
     * id : 消息编号
     * title : 标题
     * content : 内容
     * send_time : 发送时间
     * status : 0 未读，1 已读（点开后在本地改成 1）
     */

    public long id;
    public String title;
    public String content;
    public String send_time;
    public String status;

    @Override
    public String toString() {
        return "MsgModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", send_time='" + send_time + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
