/*
 * Carries a startup screen's title, picture URL and content as public strings, adding them to the
 * time and _id inherited from BaseModel.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    启动页model
 */
public class AdModel extends BaseModel {

    public String title;
    public String picUrl;
    public String content;


    @Override
    public String toString() {
        return "AdModel{" +
                "title='" + title + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", content='" + content + '\'' +
                '}';
    }


}
