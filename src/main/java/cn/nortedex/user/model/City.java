/*
 * Serializable city record whose constructor sets every string field to an empty string and sets
 * opened to true, so a new instance holds no null strings.
 */
package cn.nortedex.user.model;

import java.io.Serializable;

public class City implements Serializable {
    public String latitude;
    public String longitude;
    public String name;
    public String sid;
    public String cityCode;
    public boolean opened;

    public City() {
        latitude = "";
        longitude = "";
        name = "";
        sid = "";
        cityCode = "";
        opened = true;
    }

}
