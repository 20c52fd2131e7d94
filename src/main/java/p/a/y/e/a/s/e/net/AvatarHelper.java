/*
 * Sets the default avatar at once, then fetches the user's image from avatarUrl plus the id
 * through the shared OkHttp client. The download and decoding run off the main thread. Only a
 * successfully decoded bitmap is posted back to the ImageView; failures and unsuccessful responses
 * leave the placeholder.
 */
package p.a.y.e.a.s.e.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.base.RequestUrls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows a user's avatar: a placeholder, replaced by the user's image when the server has one.
 */
public class AvatarHelper {

    private static final AvatarHelper INSTANCE = new AvatarHelper();

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    public void displayAvatar(String userId, ImageView imageView) {
        imageView.setImageResource(R.drawable.avatar_default);
        // The address comes from the view's context, so this works outside a BaseActivity but
        // throws when no server address is set.
        String url = RequestUrls.requireConfig(BaseActivity.serverAddress(imageView.getContext())).avatarUrl + userId;
        HttpRequest.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The placeholder stays.
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, releasing the connection.
                try (ResponseBody body = response.body()) {
                    Bitmap avatar = response.isSuccessful() ? BitmapFactory.decodeStream(body.byteStream()) : null;
                    if (avatar != null) {
                        // Views may only change on the main thread, hence the post.
                        imageView.post(() -> imageView.setImageBitmap(avatar));
                    }
                }
            }
        });
    }
}
