/*
 * Starts sign-in through the Twitter app (package com.twitter.android) and reads back its answer.
 * startAuthorization launches that app's authorize activity for a result under REQUEST_CODE. When
 * the result returns, isAuthRequest and parseAuthResult pick out the token, secret, user id and
 * screen name.
 */
package mobi.welrenex.android.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthHelper {

    static int REQUEST_CODE = 1000;

    public static boolean startAuthorization(Activity context, String consumerKey, String secretKey) {

        try {
            Intent intent = new Intent();
            // The activity is named explicitly by package and class. If that app is not installed,
            // starting it throws, the catch swallows the exception, and the method returns false.
            intent.setClassName("com.twitter.android", "com.twitter.android.AuthorizeAppActivity");
            intent.putExtra("ck", consumerKey);
            intent.putExtra("cs", secretKey);
            context.startActivityForResult(intent, REQUEST_CODE);
            return true;
        }
        catch(Exception e) {}

        return false;
    }

    public static boolean isAuthRequest(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    /**
     * Returns null unless an intent exists and the request code is REQUEST_CODE; the extras tk,
     * ts, user_id and screen_name fill the result fields.
     */
    public static AuthResult parseAuthResult(Intent intent, int requestCode) {
        if(intent != null && isAuthRequest(requestCode)) {
            AuthResult result = new AuthResult();
            Bundle extras = intent.getExtras();
            result.token = extras.getString("tk");
            result.tokenSecret = extras.getString("ts");
            result.userId = extras.getString("user_id");
            result.screenName = extras.getString("screen_name");

            return result;
        }

        return null;
    }
}
