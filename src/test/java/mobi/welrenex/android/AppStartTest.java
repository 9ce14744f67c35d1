/*
 * Checks the cold start under Robolectric. The application object must be MyApplication with its
 * settings set, and it must have queued a start of MessageService. MainActivity then starts
 * SplashScreenActivity and finishes itself. The splash screen, built from that same intent, must
 * show its button layout and web view.
 */
package mobi.welrenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.FirstStart.SplashScreenActivity;
import mobi.welrenex.android.Over.Service.MessageService;

/** J1: the app starts through MyApplication and MainActivity; with no stored account it routes to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWithoutAccountShowsSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertNotNull(MyApplication.settings);
        // getNextStartedService returns the oldest start request not yet taken, so MessageService
        // must be the first service the application asked for.
        assertEquals(MessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // A finishing MainActivity shows that it only routes to the next screen and does not stay
        // on screen.
        assertTrue(main.isFinishing());

        // Building the splash screen from the captured intent gives it whatever MainActivity put
        // in that intent, as Android would.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
        assertNotNull(splash.findViewById(R.id.btn_layout));
        assertNotNull(splash.findViewById(R.id.webView));
    }
}
