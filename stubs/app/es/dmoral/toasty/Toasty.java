// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: a plain Toast
// with the text on a coloured background per kind, and a sign in place of the icon.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, "\u2714", Color.rgb(0x38, 0x8E, 0x3C));
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, "i", Color.rgb(0x19, 0x76, 0xD2));
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, "\u2716", Color.rgb(0xD3, 0x2F, 0x2F));
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, "!", Color.rgb(0xF5, 0x7C, 0x00));
    }

    private static Toast make(Context context, CharSequence message, int duration, boolean withIcon, String sign, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(withIcon ? sign + "  " + message : message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        toast.setView(view);
        return toast;
    }
}
