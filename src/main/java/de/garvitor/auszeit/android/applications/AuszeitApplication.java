/*
 * Sets a static instance in onCreate; the static getters then lazily build the shared
 * DatabaseHelper and Jackson mapper, and the instance getters lazily build the Volley request
 * queue and an image loader on top of it. Flags, the coupon code and the sent push id live in one
 * private preferences file, read afresh on every call. The account is kept in an ORMLite User
 * table that saveUserData holds at one row. getInstance returns null until onCreate has run, and
 * getDatabaseHelper needs that instance as its context.
 */
package de.garvitor.auszeit.android.applications;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;

import de.garvitor.auszeit.android.gcm.GcmRegistrationController;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.utils.DatabaseHelper;
import de.garvitor.auszeit.android.utils.Log;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds the app-wide singletons (database, JSON mapper, request queue, image loader) and the
 * settings and login state stored in the auSZeit preferences.
 */
public class AuszeitApplication extends Application {

    public static final String TAG = "auSZeit";

    /**
     * Set in onCreate; null before it.
     */
    private static AuszeitApplication mInstance;
    private static DatabaseHelper mDatabaseHelper;
    private static ObjectMapper mObjectMapper;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because getDatabaseHelper passes this instance to DatabaseHelper.
        mInstance = this;
        // A new application instance gets its own database connection.
        mDatabaseHelper = null;
    }

    public static synchronized AuszeitApplication getInstance() {
        return mInstance;
    }

    /**
     * Class-level synchronization lets concurrent first callers share one helper.
     */
    public static synchronized DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(mInstance);
        }
        return mDatabaseHelper;
    }

    public static synchronized ObjectMapper getObjectMapper() {
        if (mObjectMapper == null) {
            // The feed carries fields the models do not keep.
            mObjectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mObjectMapper;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context, so the queue holds no activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default sizeOf each entry counts as one, so at most 20 bitmaps are held
                // and the least recently used is evicted first.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
    }

    public boolean checkNightMode() {
        return getPreferences().getBoolean("nightMode", false);
    }

    public void setNightMode(boolean nightMode) {
        getPreferences().edit().putBoolean("nightMode", nightMode).apply();
    }

    /**
     * True on the very first call only.
     */
    public boolean checkFirstStart() {
        // A missing key reads as true; the first call writes false, so a fresh install gives true
        // once and false afterwards.
        boolean firstStart = getPreferences().getBoolean("firstStart", true);
        if (firstStart) {
            getPreferences().edit().putBoolean("firstStart", false).apply();
        }
        return firstStart;
    }

    public boolean checkLogin() {
        return getPreferences().getBoolean("loggedIn", false);
    }

    public String getCouponCode() {
        return getPreferences().getString("couponCode", "");
    }

    public void saveCouponCode(String code) {
        getPreferences().edit().putString("couponCode", code).apply();
    }

    private Dao<User, Integer> getUserDao() throws SQLException {
        return getDatabaseHelper().getDao(User.class);
    }

    /**
     * The stored user, or an empty one.
     */
    public User getUserData() {
        try {
            List<User> users = getUserDao().queryForAll();
            // Only the first row is returned; saveUserData keeps a single row.
            if (users.size() > 0) {
                return users.get(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error reading user", e);
        }
        // Reached when no row exists or reading fails; the new User has empty strings.
        return new User();
    }

    /**
     * Keeps a single stored user.
     */
    public void saveUserData(User user) {
        try {
            Dao<User, Integer> dao = getUserDao();
            // Deleting every row before creating keeps the table at one user.
            dao.delete(dao.queryForAll());
            dao.create(user);
        } catch (SQLException e) {
            Log.e(TAG, "Error saving user", e);
        }
    }

    public void logout() {
        // Login flag and coupon code are cleared in one edit before the user rows are deleted.
        getPreferences().edit().putBoolean("loggedIn", false).putString("couponCode", "").apply();
        try {
            getUserDao().delete(getUserDao().queryForAll());
        } catch (SQLException e) {
            Log.e(TAG, "Error deleting user", e);
        }
    }

    /**
     * After a password reset the stored password no longer works, so it is emptied and the next
     * start asks the user to log in again.
     */
    public void resetPassword() {
        User user = getUserData();
        if (!user.getUsername().equals("")) {
            user.setPassword("");
            saveUserData(user);
        }
    }

    public void setGcmRegistrationValid(String regId) {
        getPreferences().edit().putString("gcmRegistrationSent", regId).apply();
    }

    /**
     * True once the server has taken the current registration id.
     */
    public boolean checkGcmRegistrationValid() {
        String regId = GcmRegistrationController.getRegistrationId();
        // An empty current id is never valid. Stored "x" and current "x" give true; a new current
        // id "y" gives false until the server takes it.
        return !regId.equals("") && regId.equals(getPreferences().getString("gcmRegistrationSent", ""));
    }
}
