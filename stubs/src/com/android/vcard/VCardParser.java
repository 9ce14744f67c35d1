// Stand-in for the AOSP vCard library's VCardParser (com.android.vcard; not served): reads vCards from a
// stream and hands each one to its interpreters.
package com.android.vcard;

import java.io.IOException;
import java.io.InputStream;

public interface VCardParser {

    /** Adds an interpreter that gets every vCard of the following parse calls. */
    void addInterpreter(VCardInterpreter interpreter);

    /** Reads every vCard in the stream and hands each to the added interpreters, then to the given one. */
    void parse(InputStream is, VCardInterpreter interpreter) throws IOException;
}
