package comp;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardSourceDetector;

import java.io.ByteArrayInputStream;

public class VCardImporter
{
    /**
     * Parses vCard 2.1 bytes and commits the entries through the content resolver. Returns the
     * first created URI. Returns null if the data is null, parsing or committing throws, or no
     * entry was created, because get(0) on an empty list is caught too.
     */
    public static Uri getUri(Context context, byte[] vcard_data) {
        Uri uri = null;

        try
        {
            final ByteArrayInputStream is = new ByteArrayInputStream(vcard_data);
            final VCardSourceDetector detector = new VCardSourceDetector();
            final VCardParser vcard_parser = new VCardParser_V21();
            vcard_parser.addInterpreter(detector);

            final VCardEntryConstructor constructor = new VCardEntryConstructor(
                    detector.getEstimatedType(), null, detector.getEstimatedCharset());
            final VCardEntryCommitter committer = new VCardEntryCommitter(
                    context.getContentResolver());
            constructor.addEntryHandler(committer);

            vcard_parser.parse(is, constructor);
            uri = committer.getCreatedUris().get(0);
        }
        catch (final Exception e) {
            Log.e("VCardImporter", "" + e);
        }
        return uri;
    }
}
