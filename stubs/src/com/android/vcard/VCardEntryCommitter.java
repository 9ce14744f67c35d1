// Stand-in for the AOSP vCard library's VCardEntryCommitter (com.android.vcard; not served): writes each entry
// into ContactsContract through the ContentResolver (a raw contact with name, phone, email and photo data
// rows) and keeps the URIs of the contacts it created.
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

public class VCardEntryCommitter implements VCardEntryHandler {

    final ContentResolver resolver;
    final List<Uri> createdUris = new ArrayList<Uri>();

    public VCardEntryCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Throws an unchecked exception when the contacts provider refuses the entry. */
    @Override
    public void onEntryCreated(VCard entry, Account account) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
                .withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
                .build());

        if (entry.getFormattedName() != null || entry.getStructuredName() != null) {
            ContentProviderOperation.Builder name = dataRow(StructuredName.CONTENT_ITEM_TYPE);
            if (entry.getFormattedName() != null)
                name.withValue(StructuredName.DISPLAY_NAME, entry.getFormattedName().getValue());
            if (entry.getStructuredName() != null) {
                name.withValue(StructuredName.GIVEN_NAME, entry.getStructuredName().getGiven());
                name.withValue(StructuredName.FAMILY_NAME, entry.getStructuredName().getFamily());
            }
            ops.add(name.build());
        }

        for (Telephone telephone : entry.getTelephoneNumbers()) {
            String number = telephone.getText() != null ? telephone.getText()
                    : telephone.getUri() != null ? telephone.getUri().getNumber() : null;
            if (number == null)
                continue;
            ops.add(dataRow(Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, phoneType(telephone.getTypes()))
                    .build());
        }

        for (ezvcard.property.Email email : entry.getEmails()) {
            int type = email.getTypes().contains(EmailType.HOME) ? Email.TYPE_HOME
                    : email.getTypes().contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER;
            ops.add(dataRow(Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.getValue())
                    .withValue(Email.TYPE, type)
                    .build());
        }

        for (ezvcard.property.Photo photo : entry.getPhotos()) {
            if (photo.getData() != null) {
                ops.add(dataRow(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo.getData()).build());
                break;
            }
        }

        try {
            // Each entry is applied as its own batch here, while the library gathers the
            // operations of several entries into one batch and applies what remains when parsing
            // ends.
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            Uri rawContactUri = results[0].uri;
            Uri contactUri = RawContacts.getContactLookupUri(resolver, rawContactUri);
            createdUris.add(contactUri != null ? contactUri : rawContactUri);
        } catch (Exception e) {
            // A refused batch stops the import with this unchecked exception, while the library
            // logs the provider's failure and goes on with the next entries.
            throw new IllegalStateException("Could not commit the vCard entry", e);
        }
    }

    /** A data row that belongs to the raw contact inserted first in the batch. */
    static ContentProviderOperation.Builder dataRow(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    static int phoneType(List<TelephoneType> types) {
        boolean fax = types.contains(TelephoneType.FAX);
        if (types.contains(TelephoneType.CELL))
            return Phone.TYPE_MOBILE;
        if (types.contains(TelephoneType.PAGER))
            return Phone.TYPE_PAGER;
        if (types.contains(TelephoneType.HOME))
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        if (types.contains(TelephoneType.WORK))
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        return fax ? Phone.TYPE_OTHER_FAX : Phone.TYPE_OTHER;
    }

    /** The contacts created so far, in the order of the entries. */
    public List<Uri> getCreatedUris() {
        return createdUris;
    }
}
