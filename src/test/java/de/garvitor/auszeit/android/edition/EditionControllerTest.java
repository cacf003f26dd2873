/*
 * Tests how the edition controller turns the server's article map into the stored edition: on a
 * first check, after one id changes, with an unknown id, and with an unreachable server. Each test
 * first resets the server's map from the copy taken once before all tests, so a map changed by one
 * test does not carry into the next. stored() reopens the current edition through a new
 * controller, so assertions read what was persisted rather than what a controller holds in memory.
 */
package de.garvitor.auszeit.android.edition;

import static de.garvitor.auszeit.android.TestSupport.checkEdition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.TestSupport.EditionResult;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.model.Edition;
import de.garvitor.auszeit.android.model.Page;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditionControllerTest extends ServerTest {

    /**
     * Server map as it was before any test ran; tests that swap an id build their map from it with
     * a string replace.
     */
    private static String initialMap;

    @BeforeClass
    public static void keepMap() {
        initialMap = server.map();
    }

    private static Edition stored() {
        return new EditionController(AuszeitApplication.getInstance()).openCurrentEdition();
    }

    /**
     * Article ids in stored order, so comparing lists checks both membership and order.
     */
    private static List<String> ids(Edition edition) {
        List<String> ids = new ArrayList<>();
        for (Article article : edition.getArticles()) {
            ids.add(article.getId());
        }
        return ids;
    }

    @Test
    public void firstCheckStoresAllArticlesInMapOrder() {
        server.setMap(initialMap);
        EditionResult result = checkEdition();

        // A first load counts no new articles, so nothing is announced.
        assertEquals("none", result.outcome);
        Edition edition = stored();
        List<String> expected = new ArrayList<>();
        // The initial map lists a1 to a12 in that order, so twelve ids are expected.
        for (int i = 1; i <= 12; i++) {
            expected.add("a" + i);
        }
        assertEquals(expected, ids(edition));
        Set<String> templates = new HashSet<>();
        for (Article article : edition.getArticles()) {
            assertTrue(article.getPages().size() >= 3);
            for (Page page : article.getPages()) {
                assertTrue(page.getData().getTitle().length() > 0);
                templates.add(page.getTemplate());
            }
        }
        // Duplicate templates collapse in the set, so this counts the distinct templates over
        // every page of every article.
        assertEquals(6, templates.size());
    }

    @Test
    public void changedMapLoadsOnlyTheNewArticleAndUnchangedMapNothing() {
        server.setMap(initialMap);
        checkEdition();
        EditionController controller = new EditionController(AuszeitApplication.getInstance());
        controller.setEditionAsViewed();
        // Kept to show that an unchanged first article keeps its database row when the map
        // changes.
        int firstDbId = stored().getArticles().get(0).getDbId();

        // Replacing the quoted id "a5" with "a13" changes only the fifth entry, so exactly one
        // article is new (count 1) and it lands at index 4; the quotes keep the replace from
        // touching ids that merely start with a5.
        server.setMap(initialMap.replace("\"a5\"", "\"a13\""));
        EditionResult changed = checkEdition();

        assertEquals("new", changed.outcome);
        assertEquals(1, changed.count);
        Edition edition = stored();
        assertEquals("a13", ids(edition).get(4));
        assertEquals(firstDbId, edition.getArticles().get(0).getDbId());

        // A further check with the same map finds nothing new and leaves a13 in place.
        assertEquals("none", checkEdition().outcome);
        assertEquals("a13", ids(stored()).get(4));
    }

    @Test
    public void firstCheckWithAnArticleMissingEndsKeepingNoEdition() {
        // With a5 swapped for a99, the first check reports none and no edition is stored at all.
        server.setMap(initialMap.replace("\"a5\"", "\"a99\""));
        assertEquals("none", checkEdition().outcome);
        assertNull(stored());
    }

    @Test
    public void unreachableServerReportsError() {
        String url = System.getProperty("auszeit.appServer");
        // Port 1 on the local address serves as a server that cannot be reached; the finally block
        // restores the property so later tests reach the server again.
        System.setProperty("auszeit.appServer", "http://127.0.0.1:1");
        try {
            assertEquals("error", checkEdition().outcome);
        } finally {
            System.setProperty("auszeit.appServer", url);
        }
    }
}
