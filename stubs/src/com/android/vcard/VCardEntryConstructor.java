// Stand-in for the AOSP vCard library's VCardEntryConstructor (com.android.vcard; not served): an interpreter
// that hands each parsed vCard, as a contact entry for the given account, to its entry handlers.
package com.android.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

public class VCardEntryConstructor implements VCardInterpreter {

    final Account account;
    final List<VCardEntryHandler> entryHandlers = new ArrayList<VCardEntryHandler>();

    /**
     * vcardType and inputCharset are what VCardSourceDetector estimated; ez-vcard has already decoded the
     * text by the time an entry arrives here, so they change nothing.
     */
    public VCardEntryConstructor(int vcardType, Account account, String inputCharset) {
        this.account = account;
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        entryHandlers.add(entryHandler);
    }

    @Override
    public void onVCard(VCard card) {
        for (VCardEntryHandler handler : entryHandlers)
            handler.onEntryCreated(card, account);
    }
}
