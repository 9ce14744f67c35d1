// Stand-in for the AOSP vCard library's VCardParser_V21 (com.android.vcard; not served): parses with the
// served ez-vcard, which reads vCard 2.1 (and later versions), the stream taken as UTF-8 where a property
// names no charset.
package com.android.vcard;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public class VCardParser_V21 implements VCardParser {

    final List<VCardInterpreter> interpreters = new ArrayList<VCardInterpreter>();

    @Override
    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    @Override
    public void parse(InputStream is, VCardInterpreter interpreter) throws IOException {
        List<VCard> cards = Ezvcard.parse(new InputStreamReader(is, "UTF-8")).all();
        for (VCard card : cards) {
            for (VCardInterpreter added : interpreters)
                added.onVCard(card);
            interpreter.onVCard(card);
        }
    }
}
