/*
 * Builds and runs form or query-string requests on one shared OkHttp client, and signs parameters
 * with MD5. A Builder collects params in insertion order, build() turns them into a Call, and
 * execute() enqueues it. The JSON body is parsed by the callback's parse on OkHttp's thread, then
 * onResponse or onError is posted to the main thread. Signer and addPaySecret both go through md5,
 * which gives lowercase hex padded to 32 digits.
 */
package p.a.y.e.a.s.e.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request to the app's server on OkHttp. get() sends the params in the query string; post(),
 * request() and walletRequest() send them as a form. A param whose value is null is left out.
 */
public class HttpRequest {

    /**
     * One client serves every request and AvatarHelper, so connections and threads are pooled and
     * shared.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * An OkHttp Call runs only once, so execute must be called once per built request.
     */
    private final Call call;

    private HttpRequest(Call call) {
        this.call = call;
    }

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    /**
     * request() and walletRequest() build the same form POST as post().
     */
    public static Builder request() {
        return new Builder(true);
    }

    public static Builder walletRequest() {
        return new Builder(true);
    }

    public static Signer signer() {
        return new Signer();
    }

    /**
     * Sends the request. The answer {resultCode, resultMsg, data} is parsed on OkHttp's thread, and
     * the callback is called on the main thread.
     */
    public <R> void execute(Callback<R> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMainThread(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an exception, so it reaches onError just
                    // like a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // parse runs here, on OkHttp's thread, so it must not touch views; any
                    // exception it throws, malformed JSON included, also ends in onError.
                    R result = callback.parse(JSON.parseObject(body.string()));
                    // result is effectively final, so the lambda can capture it for the main
                    // thread.
                    onMainThread(() -> callback.onResponse(result));
                } catch (Exception e) {
                    onMainThread(() -> callback.onError(call, e));
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        // Each post goes to the main Looper's queue, whichever Handler carries it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as positive; %032x restores the leading
            // zeros it drops, so a digest starting with byte 0x0a still yields 32 digits beginning
            // "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns the server's answer into the result that onResponse gets.
     */
    public abstract static class Callback<R> {
        /**
         * Package-private, so only callback classes in this package, such as ArrayCallback, can
         * supply the parsing.
         */
        abstract R parse(JSONObject json);

        public abstract void onResponse(R result);

        public abstract void onError(Call call, Exception e);
    }

    public static class Signer {
        /**
         * MD5 hex of the "k=v" parts joined by "&", in the given order.
         */
        public String sign(String[] parts) {
            // TextUtils.join puts "&" only between parts, so {"a=1", "b=2"} gives the MD5 of
            // "a=1&b=2".
            return md5(TextUtils.join("&", parts));
        }
    }

    public static class Builder {
        private final boolean form;
        /**
         * LinkedHashMap keeps insertion order, so fields go out in the order added; a repeated key
         * overwrites its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean form) {
            this.form = form;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder params(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Adds the time and a secret made from the pay password, the money and that time.
         */
        public Builder addPaySecret(String password, String money) {
            // In seconds, so two calls within the same second with the same password and money
            // give the same secret.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("time", time);
            // Plain concatenation without separators: password 123456, money 10 and time 100 hash
            // "12345610100".
            params.put("secret", md5(password + money + time));
            return this;
        }

        public HttpRequest build() {
            Request.Builder request = new Request.Builder();
            FormBody.Builder body = new FormBody.Builder();
            // HttpUrl.get throws IllegalArgumentException for a malformed or non-http(s) URL, so
            // url must be set before build.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                if (form) {
                    body.add(param.getKey(), param.getValue());
                } else {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            // For a form request this is the URL unchanged, since no query params were added to
            // it.
            request.url(query.build());
            if (form) {
                // Without a body, OkHttp sends a GET, which is how get() builders send their query
                // string.
                request.post(body.build());
            }
            return new HttpRequest(CLIENT.newCall(request.build()));
        }
    }
}
