/*
 * Drives the settings screen through Robolectric and checks both the stored preferences and the
 * checkbox states after each click. The helper pref reads the "ConnectPreferences" file straight
 * from the application, so that file is the state shared by every step. It is also shared by the
 * second activity built at the end, which must show what the first one stored. The steps run in
 * order, since each assertion depends on the prefs left by the click before it.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import videoplayer.moviemaker.videoplayer.activity.SettingActivity;

/** The settings screen's toggles and resume choice store their prefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns null when the key was never written, so the first assertions test the unset state
     * rather than a stored "0".
     */
    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void togglesAndResumeDialogStoreTheirPrefs() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox last = a.findViewById(R.id.last_check);
        CheckBox rotate = a.findViewById(R.id.check_folders);
        // Nothing stored: last-played off, auto-rotate on (AUTO_ROTATED1 is inverted).
        assertFalse(last.isChecked());
        assertTrue(rotate.isChecked());

        // Clicking the row, not just the box, toggles the setting: from unset it stores "1" and
        // checks the box, and the box's own click then stores "0" again.
        a.findViewById(R.id.last_play).performClick();
        assertEquals("1", pref("last_played"));
        assertTrue(last.isChecked());
        last.performClick();
        assertEquals("0", pref("last_played"));
        assertFalse(last.isChecked());

        // For AUTO_ROTATED1 the stored value and the box are opposite: "1" leaves the box
        // unchecked and "0" checks it.
        a.findViewById(R.id.folder_layout).performClick();
        assertEquals("1", pref("AUTO_ROTATED1"));
        assertFalse(rotate.isChecked());
        rotate.performClick();
        assertEquals("0", pref("AUTO_ROTATED1"));
        assertTrue(rotate.isChecked());

        a.findViewById(R.id.resume_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getResources().getStringArray(R.array.resume).length, dialog.getItems().size());
        assertEquals(0, dialog.getSelectedIndex());
        RecyclerView list = dialog.getRecyclerView();
        // The list must be measured and laid out (here 480 by 800) before it creates child views;
        // without this, getChildAt(1) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Child 1 is the second resume choice, so its index is what gets stored as "1" under
        // SHOW_RESUME1.
        list.getChildAt(1).performClick();
        Host.pump(null, 100);
        assertEquals("1", pref("SHOW_RESUME1"));
        assertFalse(dialog.isShowing());

        // The screen shows what is stored when it opens again, and the dialog marks the stored choice.
        last.performClick();
        rotate.performClick();
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) b.findViewById(R.id.last_check)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.check_folders)).isChecked());
        b.findViewById(R.id.resume_layout).performClick();
        assertEquals(1, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
    }
}
