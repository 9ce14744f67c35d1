package mobi.welrenex.android.users;

/**
 * Collects the reports of the profile image loads (banner and avatar, or the avatar alone) and
 * calls done once all have arrived, whether they succeeded or not.
 */
class ProfileImagesCallback implements ResultCallback {

    final ResultCallback done;
    final Boolean[] results;
    int reported = 0;

    ProfileImagesCallback(String banner, ResultCallback done) {
        this.done = done;
        this.results = new Boolean[banner != null ? 2 : 1];
    }

    @Override
    public synchronized void onComplete(Boolean[] result) {
        results[reported++] = result[0];
        if (reported == results.length) {
            done.onComplete(results);
        }
    }
}
