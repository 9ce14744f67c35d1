package mobi.welrenex.android.Chat.a.messages;

import a.c.bg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import comp.VCardImporter;

import java.util.Iterator;

/**
 * Contact shared as vCard text. Keeps the raw text, a display name and the first photo's bytes.
 */
public class ContactMessage {

    String vcard = "";
    public byte[] photoBytes;
    String displayName = "";

    /**
     * The name comes from b() when that is non-null, otherwise from the first entry of e(); the
     * loop stops after one. With neither, the name stays empty.
     */
    public ContactMessage parseVCard(String header) {
        vcard = header;
        a.g card = a.a_2.a(header).a();

        if (card.b() != null) {
            displayName = card.b().b();
        } else {
            Iterator fns = card.e().iterator();
            while (fns.hasNext()) {
                displayName = "" + ((bg) fns.next()).b();
                break;
            }
        }

        // Only the first entry of c() is kept. With none, photoBytes stays null and getPhoto
        // returns null.
        if (card.c().size() != 0) {
            photoBytes = card.c().get(0).a();
        }
        return this;
    }


    public Bitmap getPhoto() {
        if (photoBytes == null)
            return null;
        return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    }

    public String getDisplayName() {
        return displayName;
    }

    public static void openInContacts(String vcard, Context context) {
        Uri lookupUri = VCardImporter.getUri(context, vcard.getBytes());
        if (lookupUri != null) {
            Intent intent = new Intent(Intent.ACTION_EDIT, lookupUri);
            // The SDK string is parsed as an integer. Only above 14 is the editor asked to finish
            // once saving completes.
            if (Integer.valueOf(Build.VERSION.SDK) > 14)
                intent.putExtra("finishActivityOnSaveCompleted", true);
            context.startActivity(intent);
        }
    }
}
