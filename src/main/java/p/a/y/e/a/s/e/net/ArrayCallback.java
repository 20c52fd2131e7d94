/*
 * Parses a {resultCode, resultMsg, data} JSON answer into an ArrayResult, converting each data
 * element to type T.
 */
package p.a.y.e.a.s.e.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

/**
 * Reads an answer whose data is a list of the given type.
 */
public abstract class ArrayCallback<T> extends HttpRequest.Callback<ArrayResult<T>> {

    private final Class<T> type;

    public ArrayCallback(Class<T> type) {
        this.type = type;
    }

    @Override
    ArrayResult<T> parse(JSONObject json) {
        // A missing data array becomes null data, not an empty list; a missing resultCode reads as
        // 0 through getIntValue.
        JSONArray data = json.getJSONArray("data");
        return new ArrayResult<>(json.getIntValue("resultCode"), json.getString("resultMsg"),
                data == null ? null : data.toJavaList(type));
    }
}
