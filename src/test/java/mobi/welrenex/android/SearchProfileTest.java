/*
 * Drives three user flows through Robolectric against the test servers, signed in as erin_reads
 * before each test: searching users and toggling follows, the user popup with its chat, photo and
 * profile actions, and the profile tabs. The helpers submit, row and text share one pattern: they
 * idle the main looper or poll with waitUntil until the on-screen list shows the expected row, and
 * only then read views from it. awaitFollowing checks follow changes against the server's own
 * friends list rather than the UI. The third test swaps the JVM-wide ProxySelector and always
 * restores it in a finally block.
 */
package mobi.welrenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import mobi.welrenex.android.profile.PhotoGridFragment;
import mobi.welrenex.android.profile.TweetListFragment;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.User;

/**
 * J22 user search from the main search box with follow/unfollow and the following tab; J23 the profile popup's
 * open chat, photo viewer and "view profile"; J24 the profile screen's tabs. Against the Twitter stand-in, signed
 * in as erin_reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProfileTest {

    /**
     * ERIN is the signed-in user whose friends list awaitFollowing reads; DAVE is the id it looks
     * for there.
     */
    static final long ERIN = 100000005L, DAVE = 100000004L;

    Application app;

    @Before
    public void signIn() throws Exception {
        // Signing in again before every test stores erin's session in the default preferences and
        // reloads MyApplication.settings, so each test starts from the same account.
        app = RuntimeEnvironment.getApplication();
        TestAccounts.signInTwitter(app, "erin_reads");
        // Glide outlives a test; an avatar load that the last test left in flight would never complete here, as its
        // result was posted to the main looper that Robolectric has since reset. Each test gets a new Glide.
        Field glide = Glide.class.getDeclaredField("glide");
        // setAccessible lets reflection write the field whatever its declared access.
        glide.setAccessible(true);
        // The field is static, so the target passed to set is null; the next Glide.get builds a
        // fresh instance.
        glide.set(null, null);
    }

    @Test
    public void searchFromMainBoxThenFollowAndUnfollow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        submit(main, R.id.menu_main_action_search, "dave");
        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and builds SearchActivity from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        final View row = row(search, 0, "Dave Ocean");
        // The avatar counts as loaded once the row's image holds a GlideDrawable, meaning Glide's
        // request finished on the main looper.
        waitUntil("dave's avatar", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) row.findViewById(R.id.user_listview_row_image)).getDrawable() instanceof GlideDrawable;
            }
        });

        // Each click flips the icon at once (checked by assertToggle); awaitFollowing then polls
        // until the server's friends list agrees.
        row.findViewById(R.id.follow).performClick();
        assertToggle(row, true);
        awaitFollowing(DAVE, true);
        row.findViewById(R.id.follow).performClick();
        assertToggle(row, false);
        awaitFollowing(DAVE, false);

        // a new search must not carry the toggles of the old rows: erin follows carol
        submit(search, R.id.menu_search_action_search, "carol");
        // The rows of the new search take their toggle from the server, so carol, whom erin
        // follows, shows the checked icon.
        assertToggle(row(search, 0, "Carol Sun"), true);
    }

    @Test
    public void popupOpensPhotoViewerAndProfileScreen() throws Exception {
        // opened without a keyword (the chats tab's start button): the following and followers tabs, then a search
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The fragment at index TabIndex.nearbyTab is the list the test waits on for erin's single
        // followed user.
        final ListFragment following =
                (ListFragment) search.getSupportFragmentManager().getFragments().get(TabIndex.nearbyTab);
        waitUntil("erin's following tab", new Callable<Boolean>() {
            public Boolean call() {
                return following.getListAdapter() != null && following.getListAdapter().getCount() == 1;
            }
        });
        assertEquals("Carol Sun", text(following.getListView(), 0));
        submit(search, R.id.menu_search_action_search, "carol");
        View row = row(search, 0, "Carol Sun");
        // An item click opens the user popup; idling lets the dialog show before getLatestDialog
        // reads it.
        search.listView.performItemClick(row, 0, 0);
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("@carol_sun", ((TextView) popup.findViewById(R.id.screen_name)).getText().toString());
        popup.findViewById(R.id.open_chat).performClick();
        assertEquals("0100000003@" + TestAccounts.DOMAIN, shadowOf(search).getNextStartedActivity().getDataString());

        popup.findViewById(R.id.profile_imag_layout).performClick();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // "1 / 1" means the first of one photo, the popup's avatar.
        assertEquals("1 / 1", ((TextView) photo.findViewById(R.id.photo_info)).getText().toString());
        View page = ((android.view.ViewGroup) photo.findViewById(R.id.viewPager)).getChildAt(0);
        assertTrue(page instanceof SubsamplingScaleImageView);
        // Tapping the photo page hides the details overlay.
        page.performClick();
        assertEquals(View.GONE, photo.detailsLayout.getVisibility());

        popup.findViewById(R.id.view_profile).performClick();
        ActivityController<ProfileActivity> shown = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        final ProfileActivity profile = shown.get();
        waitUntil("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return profile.pagerAdapter != null;
            }
        });
        assertEquals("Carol Sun", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // The tab titles hold a count before the word, so carol's three tweets give "3 Tweet" on
        // tab 1.
        assertEquals("3 Tweet", profile.pagerAdapter.getPageTitle(1).toString());
        // Tab indices used here: 0 photos, 1 tweets, 4 followers.
        final TweetListFragment tweets = (TweetListFragment) profile.pagerAdapter.getItem(1);
        final ListFragment followers = (ListFragment) profile.pagerAdapter.getItem(4);
        final PhotoGridFragment photos = (PhotoGridFragment) profile.pagerAdapter.getItem(0);
        waitUntil("tweets, followers and photos", new Callable<Boolean>() {
            public Boolean call() {
                return tweets.getListAdapter() != null && tweets.getListAdapter().getCount() == 3
                        && followers.getListAdapter() != null && followers.getListAdapter().getCount() == 3
                        && ((GridView) photos.getView()).getAdapter().getCount() == 2;
            }
        });
        assertTrue(((twitter4j.Status) tweets.getListAdapter().getItem(0)).getText().startsWith("Editing all day."));
        // getView builds the third row straight from the adapter, without waiting for the list to
        // lay it out; erin is the last of carol's three followers.
        View last = followers.getListAdapter().getView(2, null, followers.getListView());
        assertEquals("Erin Reads", ((TextView) last.findViewById(R.id.user_listview_row_text1)).getText().toString());

        // turned: the fragment manager makes the tabs again from their class and arguments; each lists its items again
        final ActivityController<ProfileActivity> turned = shown.recreate();
        waitUntil("the followers, tweets and photos tabs again", new Callable<Boolean>() {
            public Boolean call() {
                int listed = 0;
                // Each full tab adds one: photos with 2 items, followers or tweets with 3; tabs
                // without an adapter yet add nothing, so listed reaches 3 only when all three are
                // filled.
                for (Fragment tab : turned.get().getSupportFragmentManager().getFragments())
                    if (tab instanceof PhotoGridFragment)
                        listed += ((GridView) tab.getView()).getAdapter().getCount() == 2 ? 1 : 0;
                    else if ((tab instanceof FollowersFragment || tab instanceof TweetListFragment)
                            && ((ListFragment) tab).getListAdapter() != null)
                        listed += ((ListFragment) tab).getListAdapter().getCount() == 3 ? 1 : 0;
                return listed == 3;
            }
        });
    }

    @Test
    public void profileTabsLoadAfterTheirFirstRequestFails() throws Exception {
        // the first timeline, followers and photo search request each fail as on a dropped connection
        final ProxySelector direct = ProxySelector.getDefault();
        final Set<String> failed = new HashSet<>();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return uri.getPath().matches(".*/(statuses/user_timeline|followers/list|search/tweets).json")
                        && failed.add(uri.getPath()) ? List.of(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("127.0.0.1", 1))) : direct.select(uri);
            }

            // Nothing is done on a failed connect; the failures are counted by path in select.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // The profile opens straight from its extras, with no popup, and its tabs start their
            // first requests at once.
            final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()
                    .putExtra(ProfileActivity.EXTRA_SCREEN_NAME, "carol_sun")
                    .putExtra(ProfileActivity.EXTRA_USER_ID, "100000003")).setup().get();
            // Waits until each of the three paths has been failed once.
            waitUntil("three failed requests", new Callable<Boolean>() {
                public Boolean call() {
                    return failed.size() == 3;
                }
            });
            final ListFragment tweets = (ListFragment) profile.pagerAdapter.getItem(1);
            final ListFragment followers = (ListFragment) profile.pagerAdapter.getItem(4);
            final GridView photos = (GridView) profile.pagerAdapter.getItem(0).getView();
            waitUntil("tweets, followers and photos on a later layout", new Callable<Boolean>() {
                public Boolean call() {
                    // Each poll asks the three views to lay out again, and the counts are read
                    // after the next looper idle; the test expects the tabs to reach their full
                    // counts only on such a later layout.
                    tweets.getListView().requestLayout();
                    followers.getListView().requestLayout();
                    photos.requestLayout();
                    return tweets.getListAdapter().getCount() == 3 && followers.getListAdapter().getCount() == 3
                            && photos.getAdapter().getCount() == 2;
                }
            });
        } finally {
            // ProxySelector is global to the JVM, so it is restored even when an assertion fails.
            ProxySelector.setDefault(direct);
        }
    }

    /** Opens the action bar's search item, types the query and presses search, as a user does. */
    static void submit(Activity activity, int itemId, String query) {
        // Idling first lets earlier posted work finish before the menu item is looked up.
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(itemId);
        MenuItemCompat.expandActionView(item);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
        idle();
    }

    /** The laid-out row at position once the list shows name there. */
    static View row(final SearchActivity search, final int position, final String name) throws Exception {
        // ListView children are the laid-out rows, so the wait needs both enough children and the
        // expected name at that child index.
        waitUntil(name + " listed", new Callable<Boolean>() {
            public Boolean call() {
                return search.listView.getChildCount() > position && name.equals(text(search.listView, position));
            }
        });
        return search.listView.getChildAt(position);
    }

    static String text(ListView list, int position) {
        // Idling first runs pending layout; a missing child gives null rather than an exception,
        // so callers can keep polling.
        idle();
        View row = list.getChildAt(position);
        return row == null ? null : ((TextView) row.findViewById(R.id.user_listview_row_text1)).getText().toString();
    }

    static void assertToggle(View row, boolean following) {
        // Compares the resource the follow icon was created from: the check icon when following,
        // the plus icon otherwise.
        assertEquals(following ? R.mipmap.ic_account_check_white_24dp : R.mipmap.ic_account_plus_primary_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.follow_image)).getDrawable()).getCreatedFromResId());
    }

    /** Polls the stand-in's model through erin's friends list. */
    static void awaitFollowing(final long id, final boolean following) throws Exception {
        waitUntil("following " + id + " = " + following, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean found = false;
                // Cursor -1 asks for the first page of erin's friends; only that page is searched.
                for (User user : TwitterHelper.createTwitter().getFriendsList(ERIN, -1))
                    found |= user.getId() == id;
                // The wait ends when the id's presence matches following, so it works for both
                // follow and unfollow.
                return found == following;
            }
        });
    }
}
