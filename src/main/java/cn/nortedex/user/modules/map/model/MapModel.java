/*
 * Holds a map API response with a success flag, code, message and a list of entries, each carrying
 * coordinates as strings that default to "0.0".
 */
package cn.nortedex.user.modules.map.model;

import java.io.Serializable;
import java.util.List;

public class MapModel {
    public boolean success;
    public String code;
    public List<DataEntity> data;
    public String message;
    public static class DataEntity implements Serializable {
        public String sid;
        public String latitude = "0.0";
        public String longitude = "0.0";
        public int showNum;
        public String name;
    }
}
