/*
 * Base for the app's screens. onCreate reads the server address from preferences or resources and
 * gives each screen a CoreManager for the user and URLs; for screens that opted in, it also copies
 * the address into baseUrl. showPlainScreen builds the shared title-plus-text layout that several
 * simple screens use.
 */
package com.minelin.wahu.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.minelin.wahu.R;
import com.minelin.wahu.util.PreferenceUtils;

/**
 * The screens' base: the signed-in user and the server's URLs through coreManager.
 */
public class BaseActivity extends Activity {

    protected Context mContext = this;
    protected CoreManager coreManager;
    /**
     * The server address, for a screen that called configureActivity().
     */
    protected String baseUrl;
    private boolean usesBaseUrl;

    /**
     * Called from a screen's constructor: the screen addresses the server through baseUrl.
     */
    protected void configureActivity() {
        // Must run before onCreate, which reads the flag only once; calling it later leaves
        // baseUrl null.
        usesBaseUrl = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation, so a changed server_url preference takes effect only for screens
        // created after the change.
        String serverAddress = serverAddress(this);
        // Subclasses must call super.onCreate before touching coreManager, which is null until
        // this point.
        coreManager = new CoreManager(this, serverAddress);
        if (usesBaseUrl) {
            baseUrl = serverAddress;
        }
    }

    /**
     * The preference "server_url", else the string resource server_url.
     */
    public static String serverAddress(Context context) {
        // A stored preference, even an empty one, wins over the resource; an empty address later
        // makes RequestUrls throw.
        return PreferenceUtils.getString(context, "server_url", context.getString(R.string.server_url));
    }

    public AppConfig getAppConfig() {
        return coreManager.getConfig();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Shows a screen that only displays a text under the title bar. Returns the entry below the
     * text, hidden until a screen uses it.
     */
    protected TextView showPlainScreen(String title, CharSequence content) {
        setContentView(R.layout.activity_plain);
        // The layout carries its own title bar, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(title);
        ((TextView) findViewById(R.id.plain_content_tv)).setText(content);
        // Callers set text, visibility and a click listener on the returned view, as
        // BankListActivity does.
        return findViewById(R.id.plain_action_tv);
    }
}
