/*
 * Carries an app version check reply: an update flag, a message script, a URL, a version string
 * and an int forceupdate, with toString printing all five.
 */
package com.fendatix.base.model;

public class AppInfoModel extends BaseModel {


    /**
     * script : 爸比，Android新版本发布啦哦~~~~
     * version : 4.1.0
     * isupdate : true
     * forceupdate : 1
     */

    public boolean isupdate;
    public String script;
    public String url;
    public String version;
    /**
     * An int rather than a boolean like isupdate, so it can hold values beyond 0 and 1; the sample
     * shows 1.
     */
    public int forceupdate;


    @Override
    public String toString() {
        return "AppInfoModel{" +
                "isupdate=" + isupdate +
                ", script='" + script + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", forceupdate=" + forceupdate +
                '}';
    }
}
