package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast lastToast;

    /**
     * Reuses one Toast, so a new message replaces the one showing instead of queueing behind it.
     * The application context of the first caller is the one kept.
     */
    public static void showToast(Context context, String msg) {
        if (lastToast != null) {
            lastToast.setText(msg);
            lastToast.setDuration(Toast.LENGTH_SHORT);
            lastToast.show();
        } else {
            lastToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            lastToast.show();
        }
    }

    public static void showToastWithGravity(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
