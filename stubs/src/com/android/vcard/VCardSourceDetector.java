// Stand-in for the AOSP vCard library's VCardSourceDetector (com.android.vcard; not served): an interpreter
// that estimates the vCard type (here the vCard version) and charset of what it is handed.
package com.android.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;

public class VCardSourceDetector implements VCardInterpreter {

    static final int TYPE_V21 = 0;
    static final int TYPE_V30 = 1;
    static final int TYPE_V40 = 2;

    /** Until a vCard is seen, the 2.1 type, the one the parsers here read by name. */
    int estimatedType = TYPE_V21;

    @Override
    public void onVCard(VCard card) {
        VCardVersion version = card.getVersion();
        if (version == VCardVersion.V3_0)
            estimatedType = TYPE_V30;
        else if (version == VCardVersion.V4_0)
            estimatedType = TYPE_V40;
        else
            estimatedType = TYPE_V21;
    }

    public int getEstimatedType() {
        return estimatedType;
    }

    /** The parsers here read the stream as UTF-8 where a property names no charset. */
    public String getEstimatedCharset() {
        return "UTF-8";
    }
}
