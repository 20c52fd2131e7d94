package p.a.y.e.a.s.e.net;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request runs; one at a time.
 */
public class LoadingDialogHelper {

    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = ProgressDialog.show(context, null, "加载中…");
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
