/*
 * Serializable venue record with ids, name, address, city, a sort number, and coordinates kept as
 * strings.
 */
package cn.nortedex.user.modules.main.model;

import java.io.Serializable;

/**
 * 剧场实体类
 */
public class Venue implements Serializable {

    public String sid;
    public String name;
    public String address;
    public String cityId;
    public String cityName;
    public String latitude;
    public String longitude;
    public int sortNumber;
}
