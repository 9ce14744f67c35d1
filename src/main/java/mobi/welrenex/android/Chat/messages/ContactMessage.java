package mobi.welrenex.android.Chat.messages;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.FormattedName;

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
     * The name comes from getFormattedName() when that is non-null, otherwise from the first
     * entry of getFormattedNames(); the loop stops after one. With neither, the name stays empty.
     */
    public ContactMessage parseVCard(String vcard) {
        this.vcard = vcard;
        VCard card = Ezvcard.parse(vcard).first();

        if (card.getFormattedName() != null) {
            displayName = card.getFormattedName().getValue();
        } else {
            Iterator fns = card.getFormattedNames().iterator();
            while (fns.hasNext()) {
                displayName = "" + ((FormattedName) fns.next()).getValue();
                break;
            }
        }

        // Only the first entry of getPhotos() is kept. With none, photoBytes stays null and getPhoto
        // returns null.
        if (card.getPhotos().size() != 0) {
            photoBytes = card.getPhotos().get(0).getData();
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
            if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                intent.putExtra("finishActivityOnSaveCompleted", true);
            context.startActivity(intent);
        }
    }
}
