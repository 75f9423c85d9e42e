/*
 * Accepts a Baidu location only if it is non-null and both coordinates exceed 1e-6.
 */
package cn.nortedex.user.util;

import com.baidu.location.BDLocation;

/**
 * ClassName: LocationUtil
 */
public class LocationUtil {
   public static boolean isLocationValid(BDLocation location){
       boolean isValid = false;

       if(location != null){
           double latitude = location.getLatitude();
           double longitude = location.getLongitude();
           // So (0,0) and any negative coordinate fail, while (39.9, 116.4) passes.
           if(latitude > 1e-6 && longitude > 1e-6){
               isValid = true;
           }
       }

       return isValid;
    }
}
