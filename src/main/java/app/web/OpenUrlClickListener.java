package app.web;

import android.content.DialogInterface;
import android.net.Uri;

import com.alvezo.app.MainActivity;

/** Opens the given URL through MainActivity when the dialog button is tapped. */
public final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public OpenUrlClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The URL is parsed only on tap, and the which value is ignored.
        Uri uri = Uri.parse(url);
        activity.openExternal(uri);
    }
}
