/*
 * Checks the slide-in menu of the top-three screen: its six items and titles, that opening one
 * item closes another, the rating and settings items, the user-data item with save and delete, and
 * that an opened item's height fits its text. Each test starts the activity through
 * TopThreeActivityTest.start and reaches items by id. An item opens or closes by a click on its
 * header view.
 */
package de.garvitor.auszeit.android.fragments;

import static de.garvitor.auszeit.android.TestSupport.*;
import static de.garvitor.auszeit.android.activities.TopThreeActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.views.MenuItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest extends ServerTest {

    private TopThreeActivity a;

    private MenuItemView item(int id) {
        return (MenuItemView) a.findViewById(id);
    }

    private void clickHeader(int id) {
        item(id).findViewById(R.id.menuItemView_Header).performClick();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void menuOpensWithSixItemsOneOpenAtATimeRatesAndClosesByItsButton() {
        a = start(12, null);
        click(R.id.actionBarView_MenuButton);
        View menu = a.findViewById(R.id.topThreeActivity_Menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        StringBuilder titles = new StringBuilder();
        // Items in menu order; their titles joined with a bar are compared to a single string.
        int[] ids = {R.id.menuFragmentItem_Login, R.id.menuFragmentItem_Settings, R.id.menuFragmentItem_Rating,
                R.id.menuFragmentItem_Tutorial, R.id.menuFragmentItem_PrivacyPolicy, R.id.menuFragmentItem_Imprint};
        for (int id : ids) {
            titles.append(((TextView) item(id).findViewById(R.id.menuItemView_Title)).getText()).append('|');
        }
        assertEquals("Mein auSZeit|Einstellungen|App bewerten|Tutorial|Datenschutz|Impressum|", titles.toString());

        clickHeader(R.id.menuFragmentItem_Rating);
        // The rating button starts an intent with the market link for this package.
        click(R.id.popOverRating_Button);
        assertEquals("market://details?id=de.garvitor.auszeit.android", shadowOf(a).getNextStartedActivity().getDataString());
        // Opening the imprint closes the rating item, so only one item is open at a time.
        clickHeader(R.id.menuFragmentItem_Imprint);
        assertTrue(item(R.id.menuFragmentItem_Imprint).isOpen());
        assertFalse(item(R.id.menuFragmentItem_Rating).isOpen());

        click(R.id.menuFragment_MenuButton);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void userDataNeedsStoredUserRefusedSaveKeepsItDeleteLogsOut() {
        AuszeitApplication app = AuszeitApplication.getInstance();
        a = start(12, null);
        // Without stored user data the login item is disabled and a header click leaves it closed.
        clickHeader(R.id.menuFragmentItem_Login);
        assertFalse(item(R.id.menuFragmentItem_Login).isEnabled());
        assertFalse(item(R.id.menuFragmentItem_Login).isOpen());

        User user = new User();
        user.setUsername("anna");
        app.saveUserData(user);
        // With a stored user, a stored login and a coupon code, the item opens the user-data
        // pop-over showing the stored name.
        storeLogin();
        app.saveCouponCode("C1");
        click(R.id.actionBarView_MenuButton);
        clickHeader(R.id.menuFragmentItem_Login);
        TextView name = (TextView) a.findViewById(R.id.popOverUserData_UserName);
        assertEquals("anna", name.getText().toString());
        // Editing the name enables the save button; the save is refused, shown by
        // userLoginFailedDialog, and the stored name stays anna.
        click(R.id.popOverUserData_UserNameEditButton);
        name.setText("bert");
        assertTrue(a.findViewById(R.id.popOverUserData_SaveButton).isEnabled());
        click(R.id.popOverUserData_SaveButton);
        await(() -> a.getFragmentManager().findFragmentByTag("userLoginFailedDialog") != null);
        assertEquals("anna", app.getUserData().getUsername());

        click(R.id.popOverUserData_DeleteButton);
        // Gives the delete confirmation dialog time to be added before its yes button is clicked.
        idleFor(100);
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("deleteUserDataDialog");
        dialog.getDialog().findViewById(R.id.dialogYesButton).performClick();
        assertFalse(app.checkLogin());
        // Concatenating the three values checks in one assertion that all of them are empty.
        assertEquals("", app.getCouponCode() + app.getUserData().getUsername() + name.getText());

        // Stored again, the user can edit once the item is opened anew.
        app.saveUserData(user);
        // Two header clicks close and reopen the item, which shows the stored name again and
        // enables editing.
        clickHeader(R.id.menuFragmentItem_Login);
        clickHeader(R.id.menuFragmentItem_Login);
        assertEquals("anna", name.getText().toString());
        assertTrue(a.findViewById(R.id.popOverUserData_UserNameEditButton).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openedItemFitsItsTextAlsoWhenReopenedWhileClosing() {
        a = start(12, null);
        click(R.id.actionBarView_MenuButton);
        shadowOf(Looper.getMainLooper()).idle();
        View content = item(R.id.menuFragmentItem_PrivacyPolicy).findViewById(R.id.menuItemView_Content);
        TextView text = (TextView) a.findViewById(R.id.popOverPrivacyPolicy_Text);
        clickHeader(R.id.menuFragmentItem_PrivacyPolicy);
        // Advances the main looper by a second so the opening has finished before the height is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int height = content.getHeight();
        // Measures the text at its laid-out width with unbounded height; the opened content must
        // equal that height plus its bottom padding.
        text.measure(View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(text.getMeasuredHeight() + content.getPaddingBottom(), height);

        // Closed and opened again at once, while the closing has not run.
        clickHeader(R.id.menuFragmentItem_PrivacyPolicy);
        // After this reopen, the item must again be visible and at the same full height, not left
        // in a closed state.
        clickHeader(R.id.menuFragmentItem_PrivacyPolicy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(height, content.getHeight());
    }

    @Test
    public void settingsSwitchesStoreTheirValues() {
        a = start(12, null);
        click(R.id.actionBarView_MenuButton);
        clickHeader(R.id.menuFragmentItem_Settings);
        // Each switch toggles its preference; the default passed to getBoolean is the opposite
        // value, so a missing key fails the check.
        click(R.id.popOverSettings_PushNotificationsButton);
        click(R.id.popOverSettings_TrackingButton);
        assertFalse(prefs().getBoolean("pushNotification", true));
        assertFalse(prefs().getBoolean("anonymousTracking", true));
        click(R.id.popOverSettings_TrackingButton);
        assertTrue(prefs().getBoolean("anonymousTracking", false));
    }
}
