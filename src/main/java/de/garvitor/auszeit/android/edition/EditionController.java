/*
 * Keeps one locally stored edition of twelve articles in step with the app server.
 * checkCurrentEdition fetches the current map of article ids and timestamps; if it differs,
 * checkNewEdition queues the ids to fetch, loadEdition downloads them one request at a time,
 * setArticle saves each into the database and places it in mTempArticles, and onLoadingComplete
 * validates, orders and stores the new edition in place of the old one. The temp fields carry this
 * state across the asynchronous callbacks, and the outcome reaches the listener set by
 * setEditionLoadingListener. The stored map and the viewed map live in SharedPreferences.
 */
package de.garvitor.auszeit.android.edition;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.j256.ormlite.dao.Dao;

import de.garvitor.auszeit.android.api.JsonUTF8ObjectRequest;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.model.Edition;
import de.garvitor.auszeit.android.model.Map;
import de.garvitor.auszeit.android.model.MapEntry;
import de.garvitor.auszeit.android.model.Page;
import de.garvitor.auszeit.android.model.PageContent;
import de.garvitor.auszeit.android.utils.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class EditionController {

    private static final String TAG = EditionController.class.getSimpleName();

    private Context mContext;

    private Dao<Edition, Integer> mEditionDao;

    private Dao<Article, Integer> mArticleDao;

    private Dao<Page, Integer> mPageDao;

    private Dao<PageContent, Integer> mPageContentDao;

    /**
     * May be null; every callback is guarded, so without a listener loading runs silently.
     */
    private EditionLoadingEvent mLoadingListener;

    /**
     * Built up during one check and given the new map's t1, t2 and t3 values and the final article
     * list in onLoadingComplete.
     */
    private Edition mTempEdition;
    /**
     * One slot per map entry in map order on an update, holding reused stored articles and
     * placeholders; on a first run it starts empty and articles are appended in load order.
     */
    private ArrayList<Article> mTempArticles;
    /**
     * Queue of article ids still to fetch; the head is removed and loaded, and each response or
     * error takes the next one.
     */
    private ArrayList<String> mLoadingIds;
    /**
     * Raw response of the current map; parsed again in setArticle and onLoadingComplete for the
     * entry order, and stored as the new map once loading succeeds.
     */
    private JSONObject mTempMap;
    /**
     * Number of new map entries whose id is absent from the viewed map; a value above zero is
     * reported through onNewEditionLoaded.
     */
    private int mNewArticles;

    public EditionController(Context context) {

        mContext = context;

        // Set daos
        try {
            // If a DAO lookup throws, the exception is printed and this DAO and the ones after it
            // stay null.
            mEditionDao = AuszeitApplication.getDatabaseHelper().getDao(Edition.class);
            mArticleDao = AuszeitApplication.getDatabaseHelper().getDao(Article.class);
            mPageDao = AuszeitApplication.getDatabaseHelper().getDao(Page.class);
            mPageContentDao = AuszeitApplication.getDatabaseHelper().getDao(PageContent.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private String getAppServerUrl() {

        // The base comes from the auszeit.appServer system property, with the built-in default
        // when it is unset; an empty value makes both request methods send nothing.
        return System.getProperty("auszeit.appServer", "https://app.magazine.example");

    }

    /**
     * Entry point of each check; it resets all per-check state before the map request is sent.
     */
    public void checkCurrentEdition() {

        String currentEditionUrl = getAppServerUrl();

        // check if current edition data url is available
        if (!currentEditionUrl.equals("")) {

            currentEditionUrl = currentEditionUrl + "/api/current.json";

            // start loading edition ids to check for updates
            mLoadingIds = new ArrayList<>();
            mNewArticles = 0;

            // init temp values
            mTempEdition = new Edition();
            mTempArticles = new ArrayList<>();
            mTempMap = null;

            JsonUTF8ObjectRequest jsonObjectRequest = new JsonUTF8ObjectRequest(
                    Request.Method.GET,
                    currentEditionUrl,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            mTempMap = response;

                            SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
                            String currentEditionResponse = response.toString();
                            String prevEditionResponse = sharedPrefs.getString("currentMapResponse", "");

                            // Response text equal to the string saved under currentMapResponse
                            // means nothing changed, so no article is fetched.
                            if (prevEditionResponse.equals(currentEditionResponse)) {
                                if (mLoadingListener != null) {
                                    mLoadingListener.onNoNewEditionAvailable();
                                }
                            } else {
                                checkNewEdition(response);
                            }

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed map request is the only case reported through onError;
                            // failures later in the chain report no new edition instead.
                            error.printStackTrace();
                            if (mLoadingListener != null) {
                                mLoadingListener.onError();
                            }
                        }

                    });

            // send request
            AuszeitApplication.getInstance().addToRequestQueue(jsonObjectRequest, "LoadCurrentRequest");

        }

    }

    private void checkNewEdition(final JSONObject newIdsObject) {

        // Check article ids for updates
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);

        Map newMap = null;
        Map currentMap = null;
        Map viewedMap = null;

        // A parse failure is printed and leaves that map and the ones after it null: a null new
        // map ends the check with no callback, and a null current map leads to a full reload.
        try {

            newMap = AuszeitApplication.getObjectMapper().readValue(newIdsObject.toString(), Map.class);

            String currentMapsString = sharedPrefs.getString("currentEditionIds", "");
            if (!currentMapsString.equals("")) {
                currentMap = AuszeitApplication.getObjectMapper().readValue(currentMapsString, Map.class);
            }

            String viewedMapsString = sharedPrefs.getString("viewedEditionIds", "");
            if (!viewedMapsString.equals("")) {
                viewedMap = AuszeitApplication.getObjectMapper().readValue(viewedMapsString, Map.class);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Maps with fewer than 12 entries end the check without any listener call.
        if (newMap != null && newMap.getMaps().size() >= 12) {


            Edition currentEdition = openCurrentEdition();
            boolean isCurrentEditionValid = isEditionValid(currentEdition);

            // A full load runs when no map is stored or the stored edition is not a valid
            // 12-article edition; all new ids are queued in map order and mTempArticles starts
            // empty. On this path mNewArticles stays 0, so success is reported as
            // onNoNewEditionAvailable.
            if (currentMap == null || !isCurrentEditionValid) {

                // is first run then load all articles

                for (int i = 0; i < newMap.getMaps().size(); i++) {
                    mLoadingIds.add(newMap.getMaps().get(i).getId());
                }

                if (mLoadingIds.size() > 0) {
                    loadEdition(mLoadingIds.remove(0));
                }

            } else {

                // prepare loading ids

                ArrayList<MapEntry> newMapEntries = newMap.getMaps();
                ArrayList<MapEntry> oldMapEntries = currentMap.getMaps();
                ArrayList<MapEntry> viewedMapEntries = new ArrayList<>();

                if (viewedMap != null) {
                    viewedMapEntries = viewedMap.getMaps();
                }

                for (MapEntry newMapEntry : newMapEntries) {

                    boolean articleExists = false;

                    // check if article is available in current map
                    for (int i = 0; i < oldMapEntries.size(); i++) {

                        MapEntry currentEntry = oldMapEntries.get(i);
                        // The stored edition's articles are indexed like the stored map because
                        // openCurrentEdition sorts them into that map's order.
                        Article articleModel = currentEdition.getArticles().get(i);

                        // An article is reused only when the stored article, the stored entry at
                        // the same index and the new entry share the id, and both entries share
                        // the timestamp. Example: new entry (a, 5) against stored (a, 5) reuses
                        // article a; (a, 6) queues a for download.
                        if (articleModel.getId().equals(newMapEntry.getId()) &&
                                currentEntry.getId().equals(newMapEntry.getId()) &&
                                currentEntry.getTs().equals(newMapEntry.getTs())) {
                            articleExists = true;
                            mTempArticles.add(articleModel);
                            break;
                        }

                    }

                    // if not so add to loading array
                    if (!articleExists) {
                        mLoadingIds.add(newMapEntry.getId());
                        // Placeholder that keeps this entry's slot, so the downloaded article can
                        // later be set at its map index.
                        mTempArticles.add(new Article());

                    }

                    // count articles for notification if user has not viewed
                    boolean articleViewed = false;
                    // Without a viewed map every entry counts as new.
                    if (viewedMap != null) {
                        for (MapEntry viewedEntry : viewedMapEntries) {
                            if (viewedEntry.getId().equals(newMapEntry.getId())) {
                                articleViewed = true;
                                break;
                            }
                        }
                    }

                    if (!articleViewed) {
                        mNewArticles++;
                    }

                }

                // load new articles or start up if nothing loading
                if (mLoadingIds.size() > 0) {
                    Log.d(AuszeitApplication.TAG, "load articles: " + mLoadingIds.size());
                    loadEdition(mLoadingIds.remove(0));
                } else {
                    // Every article was reused, so nothing is rebuilt or saved.
                    if (mLoadingListener != null) {
                        mLoadingListener.onNoNewEditionAvailable();
                    }
                }

            }

        }

    }

    /**
     * True only for exactly 12 articles, none null and none with a null id; a stored edition
     * failing this triggers a full reload.
     */
    private boolean isEditionValid(Edition edition) {

        boolean isValid = false;

        if (edition != null && edition.getArticles() != null && edition.getArticles().size() == 12) {

            isValid = true;

            // check if articles are ok
            for (Article article : edition.getArticles()) {
                if (article == null || article.getId() == null) {
                    isValid = false;
                    break;
                }
            }

        }

        return isValid;

    }

    private void loadEdition(String id) {

        String editionUrl = getAppServerUrl();

        // check if current edition data url is available
        if (!editionUrl.equals("")) {

            // Example: for id a1 the request goes to the server base followed by
            // /api/articles/a1/article.json.
            editionUrl = editionUrl + "/api/articles/:articleId/article.json";

            // replace article id
            editionUrl = editionUrl.replace(":articleId", id);

            // send data request for article
            JsonUTF8ObjectRequest jsonObjReq = new JsonUTF8ObjectRequest(Request.Method.GET,
                    editionUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Article article = null;
                            try {
                                article = AuszeitApplication.getObjectMapper().readValue(response.toString(), Article.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (article != null) {
                                setArticle(article);
                            }

                            // Requests are chained instead of sent together, so only one is in
                            // flight and the queue is consumed in order; an article that failed to
                            // parse is skipped.
                            if (mLoadingIds.size() > 0) {
                                loadEdition(mLoadingIds.remove(0));
                            } else {
                                onLoadingComplete();
                            }

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {   // keep current edition if error on loading
                            // A failed article is skipped; if it was the last queued id,
                            // onLoadingComplete never runs and the stored edition stays as it is,
                            // even when earlier articles loaded.
                            if (mLoadingIds.size() > 0) {
                                loadEdition(mLoadingIds.remove(0));
                            } else {
                                if (mLoadingListener != null) {
                                    mLoadingListener.onNoNewEditionAvailable();
                                }
                            }
                        }

                    });

            AuszeitApplication.getInstance().addToRequestQueue(jsonObjReq, "LoadEditionRequest");

        }

    }

    /**
     * Runs after the last queued article responds; every outcome other than a saved edition with
     * unviewed articles reports onNoNewEditionAvailable.
     */
    private void onLoadingComplete() {

        boolean hasError = false;

        // Any size other than 12, as when an article failed to load on a first run, keeps the
        // current edition.
        if (mTempArticles.size() == 12) {

            for (int i = 0; i < mTempArticles.size(); i++) {
                if (mTempArticles.get(i) == null || mTempArticles.get(i).getId() == null) {
                    if (mLoadingListener != null) {
                        mLoadingListener.onNoNewEditionAvailable();
                    }
                    hasError = true;
                    break;
                }
            }

            if (!hasError) {

                // save new current map
                SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Stored before sorting because sortArticles reads its order from this key; apply
                // updates the in-memory preferences at once, so that read sees the new map.
                editor.putString("currentEditionIds", mTempMap.toString());
                editor.apply();

                try {

                    boolean correctSort = true;

                    Map map = AuszeitApplication.getObjectMapper().readValue(mTempMap.toString(), Map.class);
                    mTempEdition.setT1(map.getT1());
                    mTempEdition.setT2(map.getT2());
                    mTempEdition.setT3(map.getT3());

                    ArrayList<MapEntry> maps = map.getMaps();

                    // The order is checked against the new map, and a single mismatching position
                    // triggers a full sort.
                    if (mTempArticles.size() == maps.size()) {
                        for (int k = 0; k < maps.size(); k++) {
                            if (mTempArticles.get(k) != null && maps.get(k) != null &&
                                    !mTempArticles.get(k).getId().equals(maps.get(k).getId())) {
                                correctSort = false;
                                break;
                            }
                        }
                    }

                    if (!correctSort) {
                        mTempArticles = sortArticles(mTempArticles);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (mLoadingListener != null) {
                        mLoadingListener.onNoNewEditionAvailable();
                    }
                    return;
                }

                mTempEdition.setArticles(mTempArticles);

                // save new current edition and delete old one
                if (isEditionValid(mTempEdition)) {
                    saveEdition(mTempEdition);

                    if (mLoadingListener != null) {
                        // mNewArticles counts unviewed entries, not downloaded ones, so an update
                        // that fetched only articles the user already viewed reports no new
                        // edition.
                        if (mNewArticles > 0) {
                            mLoadingListener.onNewEditionLoaded(mNewArticles);
                        } else {
                            mLoadingListener.onNoNewEditionAvailable();
                        }
                    }

                } else {
                    if (mLoadingListener != null) {
                        mLoadingListener.onNoNewEditionAvailable();
                    }
                }

            }


        } else if (mLoadingListener != null) {
            mLoadingListener.onNoNewEditionAvailable();
        }

    }

    private void setArticle(Article article) {

        // A positive database id means the article is already stored, so it is only placed in the
        // list.
        if (article.getDbId() <= 0) {
            // Each link is set only after the row it points to exists: content, then page, then
            // the content's page, then the article, then each page's article, so every linked
            // object already has its database id when it is stored.
            try {

                // save pages first
                for (Page page : article.getPages()) {

                    PageContent data = page.getData();
                    mPageContentDao.createOrUpdate(data);

                    mPageDao.createOrUpdate(page);

                    // link page content with page
                    data.setPage(page);
                    mPageContentDao.update(data);

                }

                // save article
                mArticleDao.createOrUpdate(article);

                // save page again to link with article
                for (Page page : article.getPages()) {
                    page.setArticle(article);
                    mPageDao.update(page);
                }

            } catch (SQLException e) {
                e.printStackTrace();
                // An article that could not be saved is left out, so the edition stays incomplete
                // and is not stored.
                return;
            }
        }

        // Set article on temp array in the right position and start next loading or skip in option that the article is already loaded.
        if (mTempArticles.size() < 12) {
            // Below 12 entries the list is being filled on a first run in load order, which
            // matches map order because ids were queued that way; a skipped article leaves fewer
            // than 12, which onLoadingComplete rejects. At 12 or more the slots already exist, and
            // the article replaces the one at its id's map index, so an id at map index 2 replaces
            // slot 2.
            mTempArticles.add(article);
        } else {

            SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);

            try {

                Map currentMap = AuszeitApplication.getObjectMapper().readValue(mTempMap.toString(), Map.class);
                if (currentMap != null) {

                    ArrayList<MapEntry> mapEntries = currentMap.getMaps();

                    for (int i = 0; i < mapEntries.size(); i++) {
                        if (mapEntries.get(i).getId().equals(article.getId())) {
                            mTempArticles.set(i, article);
                            break;
                        }
                    }

                }

            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Copies the stored map to the viewed map, so the next check counts only entries absent from
     * it as new.
     */
    public void setEditionAsViewed() {

        SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);

        String currentMapsString = sharedPrefs.getString("currentEditionIds", "");

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("viewedEditionIds", currentMapsString);
        editor.apply();

    }

    /**
     * Deletes the stored editions before creating this one, so openCurrentEdition can take the
     * first row; the articles are then updated to point at the new edition.
     */
    private void saveEdition(Edition edition) {

        try {

            List<Edition> oldEditions = mEditionDao.queryForAll();
            mEditionDao.delete(oldEditions);

            mEditionDao.create(edition);

            // update articles links
            for (Article article : edition.getArticles()) {
                article.setEdition(edition);
                mArticleDao.update(article);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(AuszeitApplication.TAG, TAG + ": Error save edition");
        }

    }

    /**
     * Returns the first stored edition, or null when none is stored or the query fails, with its
     * articles put into the stored map's order when they differ.
     */
    public Edition openCurrentEdition() {

        Edition edition = null;

        try {

            List<Edition> editions;

            editions = mEditionDao.queryForAll();

            if (editions.size() > 0) {

                edition = editions.get(0);

                ArrayList<Article> currentArticles = edition.getArticles();
                Map currentMap = getCurrentMap();

                if (currentMap != null) {
                    // check sort of articles in list
                    ArrayList<MapEntry> maps = currentMap.getMaps();
                    boolean correctSort = true;
                    if (maps != null && currentMap.getMaps().size() == maps.size()) {
                        // Only positions present in both lists are compared; the first differing
                        // id triggers a sort.
                        for (int i = 0; i < maps.size() && currentArticles.size() > i; i++) {
                            if (!currentArticles.get(i).getId().equals(maps.get(i).getId())) {
                                correctSort = false;
                                break;
                            }
                        }
                    }

                    if (!correctSort) {
                        currentArticles = sortArticles(currentArticles);
                        edition.setArticles(currentArticles);
                    }

                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(AuszeitApplication.TAG, TAG + ": Error get edition");
        }

        return edition;

    }

    /**
     * Sorts in place by each article's index in the stored map and returns the same list,
     * unchanged when the map cannot be read. An id not found gets index 0. Example: map order b,
     * a, c and articles a, c, b give indexes 1, 2, 0, so the result is b, a, c.
     */
    private ArrayList<Article> sortArticles(ArrayList<Article> currentArticles) {

        final Map currentMap = getCurrentMap();

        if (currentMap != null && currentMap.getMaps() != null) {

            final ArrayList<MapEntry> entries = currentMap.getMaps();

            Collections.sort(currentArticles, new Comparator<Article>() {

                @Override
                public int compare(Article o1, Article o2) {

                    int pos1 = 0, pos2 = 0;

                    for (int i = 0; i < entries.size(); i++) {
                        if (o1 != null && o1.getId() != null && entries.get(i) != null &&
                                o1.getId().equals(entries.get(i).getId())) {
                            pos1 = i;
                            break;
                        }
                    }

                    for (int i = 0; i < entries.size(); i++) {
                        if (o2 != null && o2.getId() != null && entries.get(i) != null &&
                                o2.getId().equals(entries.get(i).getId())) {
                            pos2 = i;
                            break;
                        }
                    }

                    return pos1 < pos2 ? -1 : pos1 > pos2 ? 1 : 0;

                }

            });

        } else {
            return currentArticles;
        }

        return currentArticles;

    }

    /**
     * Parses the map saved under currentEditionIds; a parse failure is printed and yields null.
     */
    private Map getCurrentMap() {

        SharedPreferences sharedPrefs = mContext.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
        String currentMapsString = sharedPrefs.getString("currentEditionIds", "");

        Map currentMap = null;

        try {
            currentMap = AuszeitApplication.getObjectMapper().readValue(currentMapsString, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return currentMap;

    }

    /**
     * Each callback reads the field when it fires, so the listener may be set or replaced while
     * loading runs.
     */
    public void setEditionLoadingListener(EditionLoadingEvent event) {
        mLoadingListener = event;
    }

}
