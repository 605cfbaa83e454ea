package b.d.b.a.a.o;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;

import app.callback.ResultCallback;
import app.network.NetworkManager;
import ui.dialog.DismissDialogListener;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The app's shared helpers: the bayan, naat and read-Quran catalogue fetches, the message dialog
 * and the reader of the sura names in res/xml/qurandata.xml.
 */
public class AppHelper {

    /**
     * Fetches the bayan catalogue (root "bayan_list").
     */
    public static void fetchBayans(Context context, ResultCallback callback) {
        NetworkManager.getInstance().fetchJson(context, "http://203.0.113.10/app/api/bayans_api.json", callback);
    }

    /**
     * Fetches the naat catalogue (root "naat_khuwan_list").
     */
    public static void fetchNaats(Context context, ResultCallback callback) {
        NetworkManager.getInstance().fetchJson(context, "http://203.0.113.10/app/api/naats_api.json", callback);
    }

    /**
     * Fetches the read-Quran catalogue (root "read_quran").
     */
    public static void fetchReadQuran(Context context, ResultCallback callback) {
        NetworkManager.getInstance().fetchJson(context, "http://203.0.113.10/app/api/read_quran_api.json", callback);
    }

    /**
     * Shows the message in a dialog whose OK button closes it.
     */
    public static void showMessage(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).create();
        // The listener needs the dialog it closes, so the dialog is created before the button is
        // added.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissDialogListener(dialog));
        dialog.show();
    }

    /**
     * The Arabic name of each sura element, in document order; a parse error ends the list early.
     */
    public static ArrayList<String> readSuraNames(XmlResourceParser parser) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            // getEventType only reads the current event; next() at the end of each pass is the
            // only step forward, and without it the loop never ends.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("sura")) {
                    // A null namespace matches the plain attribute; a sura element without a name
                    // attribute adds null.
                    names.add(parser.getAttributeValue(null, "name"));
                }
                parser.next();
            }
        } catch (Exception e) {
            // keep the names read so far
        }
        // A document with no sura elements gives an empty list, never null.
        return names;
    }
}
