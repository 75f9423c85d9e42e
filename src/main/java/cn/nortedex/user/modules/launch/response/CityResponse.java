/*
 * The response body of a city request: a list of City entries in data.
 */
package cn.nortedex.user.modules.launch.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.model.City;

import java.util.List;

public class CityResponse extends BaseResponse {

    public List<City> data;

}
