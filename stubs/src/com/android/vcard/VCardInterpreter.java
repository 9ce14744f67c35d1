// Stand-in for the AOSP vCard library's VCardInterpreter (com.android.vcard; not served): receives each vCard
// a VCardParser reads, as parsed by ez-vcard.
package com.android.vcard;

import ezvcard.VCard;

public interface VCardInterpreter {

    void onVCard(VCard card);
}
