package nl.alvinor.musclenorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the real MainActivity and uses it as a user does: clicks, typing, the menu and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    /**
     * Starts the app.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The app starts on the main screen, in Newton, with the Dutch fields.
     */
    @Test
    public void startsOnTheMainScreenInNewtonWithDutchFields() {
        assertEquals("Score (N)", text(R.id.title_score));
        assertEquals("Female", text(R.id.sex_input));
        assertEquals(View.VISIBLE, view(R.id.height_block).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.knee_flexion_block).getVisibility());
        assertEquals(View.GONE, view(R.id.values_container).getVisibility());
    }

    /**
     * Back on the main screen closes the app, also after a rotation.
     */
    @Test
    public void backOnTheMainScreenClosesTheApp() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Rotated in the settings, back returns to the main screen with one menu item.
     */
    @Test
    public void rotatedInTheSettingsBackReturnsWithOneMenuItem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_settings));
        idle();
        activity = controller.recreate().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onBackPressed();
        idle();
        assertEquals(1, menu.size());
        assertEquals(View.VISIBLE, view(R.id.knee_flexion_block).getVisibility());
    }

    /**
     * The chosen group is highlighted and only its side box shows, unchecked.
     */
    @Test
    public void choosingAGroupHighlightsItAndShowsOnlyItsSideBox() {
        click(R.id.elbow_flexion);
        assertEquals(R.drawable.elbow_flexion_active, shownDrawable(R.id.elbow_flexion));
        assertEquals(color(R.color.red), ((TextView) view(R.id.elbow_flexion_text)).getCurrentTextColor());
        CheckedTextView box = (CheckedTextView) view(R.id.elbow_flexion_dominant);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        assertEquals("Left", box.getText().toString());

        click(R.id.knee_extension);
        assertEquals(R.drawable.elbow_flexion, shownDrawable(R.id.elbow_flexion));
        assertEquals(R.drawable.knee_extension_active, shownDrawable(R.id.knee_extension));
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.knee_extension_dominant).getVisibility());
    }

    /**
     * Switching sex changes the label; checked means male.
     */
    @Test
    public void switchingSexLabelsItAndCheckedMeansMale() {
        CheckedTextView sex = (CheckedTextView) view(R.id.sex_input);
        click(R.id.sex_input);
        assertEquals("Male", sex.getText().toString());
        assertTrue(sex.isChecked());
        click(R.id.sex_input);
        assertEquals("Female", sex.getText().toString());
        assertFalse(sex.isChecked());
    }

    /**
     * Switching the side names it, in red for right and grey for left.
     */
    @Test
    public void switchingTheSideNamesItInRedOrGrey() {
        click(R.id.shoulder_abduction);
        CheckedTextView box = (CheckedTextView) view(R.id.shoulder_abduction_dominant);
        click(R.id.shoulder_abduction_dominant);
        assertEquals("Right", box.getText().toString());
        assertEquals(color(R.color.red), box.getCurrentTextColor());
        assertTrue(box.isChecked());
        click(R.id.shoulder_abduction_dominant);
        assertEquals("Left", box.getText().toString());
        assertEquals(color(R.color.disabled_grey), box.getCurrentTextColor());
    }

    /**
     * A Dutch calculation shows the range and places both pointers on the graph.
     */
    @Test
    public void dutchCalculationShowsTheRangeAndPlacesThePointers() {
        click(R.id.sex_input);
        click(R.id.elbow_flexion);
        click(R.id.elbow_flexion_dominant);
        // Choosing the group again goes back to the left side's model.
        click(R.id.elbow_flexion);
        calculate("30", "70", "180", "269");
        assertEquals("257", text(R.id.calculated_value));

        click(R.id.elbow_flexion_dominant);
        calculate("30", "70", "180", "269");

        assertEquals(View.VISIBLE, view(R.id.values_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.graph_layout).getVisibility());
        assertEquals("172", text(R.id.left_value));
        assertEquals("269", text(R.id.calculated_value));
        assertEquals("366", text(R.id.right_value));
        // The mean lies mid-range, 60dp + 100dp into the graph; the score pointer adds its 10dp.
        assertEquals(160, leftMargin(R.id.calculated_pointer));
        assertEquals(170, leftMargin(R.id.score_pointer));
    }

    /**
     * Each kind of bad input is refused with its own message.
     */
    @Test
    public void badInputIsRefusedWithItsOwnMessage() {
        click(R.id.calculate);
        assertToast(R.string.empty_selection);
        click(R.id.knee_extension);
        calculate("", "70", "180", "300");
        assertToast(R.string.empty_age);
        calculate("30", "70", "", "300");
        assertToast(R.string.empty_height);
        calculate("3O", "70", "180", "300");
        assertToast(R.string.invalid_age);
        calculate("60", "70", "180", "300");
        assertToast(R.string.invalid_age);
        calculate("30", "401", "180", "300");
        assertToast(R.string.invalid_weight);
        calculate("30", "70", "79", "300");
        assertToast(R.string.invalid_height);
        calculate("30", "70", "180", "-1");
        assertToast(R.string.invalid_score);
        assertEquals(View.GONE, view(R.id.values_container).getVisibility());
    }

    /**
     * US values chosen in the settings hide the Dutch fields and use the table.
     */
    @Test
    public void usValuesFromSettingsHideDutchFieldsAndUseTheTable() {
        click(R.id.knee_flexion);
        choose("pref_reference_values", R.string.us);
        assertEquals(View.GONE, view(R.id.knee_flexion_block).getVisibility());
        assertEquals(View.GONE, view(R.id.height_block).getVisibility());

        // Knee flexion has no US rows, so its choice is dropped.
        calculate("45", "60", "", "100");
        assertToast(R.string.empty_selection);

        click(R.id.elbow_extension);
        click(R.id.elbow_extension_dominant);
        assertEquals("Dominant", text(R.id.elbow_extension_dominant));
        calculate("45", "60", "", "100");
        assertEquals("67", text(R.id.left_value));
        assertEquals("110", text(R.id.calculated_value));
        assertEquals("152", text(R.id.right_value));
    }

    /**
     * Pounds chosen in the settings convert the title and the values.
     */
    @Test
    public void poundsFromSettingsConvertTitleAndValues() {
        choose("pref_force_metric", R.string.pounds);
        assertEquals("Score (lbf)", text(R.id.title_score));
        click(R.id.sex_input);
        click(R.id.elbow_flexion);
        click(R.id.elbow_flexion_dominant);
        calculate("30", "70", "180", "60");
        assertEquals("39", text(R.id.left_value));
        assertEquals("60", text(R.id.calculated_value));
        assertEquals("82", text(R.id.right_value));
    }

    /**
     * Opens the settings from the menu, chooses the given value in one list and goes back.
     *
     * @param key
     * @param value
     */
    private void choose(String key, int value) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");
        ((ListPreference) settings.findPreference(key)).setValue(activity.getString(value));
        activity.onBackPressed();
        idle();
    }

    /**
     * Types into the four fields and presses calculate.
     *
     * @param age
     * @param weight
     * @param height
     * @param score
     */
    private void calculate(String age, String weight, String height, String score) {
        ((EditText) view(R.id.age_input)).setText(age);
        ((EditText) view(R.id.weight_input)).setText(weight);
        ((EditText) view(R.id.height_input)).setText(height);
        ((EditText) view(R.id.score_input)).setText(score);
        click(R.id.calculate);
    }

    /**
     * Checks that the latest toast shows the given message.
     *
     * @param message
     */
    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a view.
     *
     * @param id
     */
    private void click(int id) {
        assertTrue(view(id).performClick());
    }

    /**
     * Runs what the main thread has queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a view on the screen.
     *
     * @param id
     * @return
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the text of a view.
     *
     * @param id
     * @return
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the resource an image shows.
     *
     * @param id
     * @return
     */
    private int shownDrawable(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns a colour resource's value.
     *
     * @param id
     * @return
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Returns a pointer's left margin.
     *
     * @param id
     * @return
     */
    private int leftMargin(int id) {
        return ((RelativeLayout.LayoutParams) view(id).getLayoutParams()).leftMargin;
    }

}
