/*
 * Server reply that wraps a single Show inside a data object.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Show;

public class DiscoveryShowResponse extends BaseResponse{
    public DataEntity data;
    public static class DataEntity{
        public Show show;
    }
}
