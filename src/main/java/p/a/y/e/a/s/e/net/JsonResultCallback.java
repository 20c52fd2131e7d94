package p.a.y.e.a.s.e.net;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * Reads an answer whose data is one object of the given type. For String the data is its JSON
 * text, for Void there is none.
 */
public abstract class JsonResultCallback<T> extends HttpRequest.Callback<ObjectResult<T>> {

    private final Class<T> type;

    public JsonResultCallback(Class<T> type) {
        this.type = type;
    }

    @Override
    ObjectResult<T> parse(JSONObject json) {
        T data = type == String.class ? type.cast(json.getString("data")) : json.getObject("data", type);
        return new ObjectResult<>(json.getIntValue("resultCode"), json.getString("resultMsg"), data);
    }
}
