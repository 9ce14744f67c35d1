// Stand-in for the AOSP vCard library's VCardEntryHandler (com.android.vcard; not served): gets each contact
// entry a VCardEntryConstructor builds, with the account it goes into (null: the device's local contacts).
package com.android.vcard;

import android.accounts.Account;

import ezvcard.VCard;

public interface VCardEntryHandler {

    void onEntryCreated(VCard entry, Account account);
}
