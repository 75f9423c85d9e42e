package cn.nortedex.user.modules.main.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Show;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of shows found by keyword.
 */
public class SearchResponse extends BaseResponse {

    /**
     * Starts as an empty list rather than null, so a reply without data can still be iterated.
     */
    public List<Show> data = new ArrayList<Show>();
}
