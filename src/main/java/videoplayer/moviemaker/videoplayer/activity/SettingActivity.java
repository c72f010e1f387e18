/*
 * Shows the settings screen and saves each choice straight away as a string preference through
 * PrefUtils. onCreate applies the theme, sets up the toolbar, reads the stored values into the
 * check boxes in initViews and only then wires click handlers in setListeners. The last-played
 * option is stored as "1" when on, while auto-rotate is inverted: "0" means its box is checked.
 * The resume choice is kept as the selected list index in SHOW_RESUME1.
 */
package videoplayer.moviemaker.videoplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;

public class SettingActivity extends AppCompatActivity {
    /**
     * Each check box sits in a row; clicking either the box or its row flips the same preference.
     */
    CheckBox autoRotateCheck, lastPlayedCheck;
    RelativeLayout resumeLayout, autoRotateLayout, lastPlayLayout;
    private Toolbar toolbar;
    public TextView titleView;
    /**
     * Sent back as extra "a" on a back press; no method in this class sets it.
     */
    boolean changed = false;

    /**
     * The toolbar arrow finishes with RESULT_OK and attaches no extras.
     */
    public void setupToolbar(int titleRes, boolean show) {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tv_tital);
        // The title goes into the toolbar's own text view, and the action bar's built-in title is
        // hidden so the title does not appear twice.
        titleView.setText(getResources().getString(titleRes));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // show only toggles the up arrow; when it is false the arrow is hidden, but the click
        // listener stays attached.
        if (show) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            return;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }


    public void initViews() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists from Lollipop on and lets the window draw the
        // status and navigation bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        lastPlayLayout = findViewById(R.id.last_play);
        autoRotateLayout = findViewById(R.id.folder_layout);
        lastPlayedCheck = findViewById(R.id.last_check);
        autoRotateCheck = findViewById(R.id.check_folders);
        resumeLayout = findViewById(R.id.resume_layout);

        // Any value other than "0" counts as on, so both "1" and any other string check the box.
        if (PrefUtils.getStringPref(getApplicationContext(), "last_played").equals("0")) {
            lastPlayedCheck.setChecked(false);
        } else {
            lastPlayedCheck.setChecked(true);
        }
        // Inverted mapping: "0" checks the box, anything else clears it.
        if (PrefUtils.getStringPref(getApplicationContext(), "AUTO_ROTATED1").equals("0")) {
            autoRotateCheck.setChecked(true);
        } else {
            autoRotateCheck.setChecked(false);
        }
    }

    public void setListeners() {
        // Each handler reads the stored value, not the box, and sets the box itself. This replaces
        // the toggle the CheckBox already made on click, so the box always shows what was just
        // saved.
        lastPlayedCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newValue;
                // E.g. stored "1": the box is cleared and "0" is saved; stored "0": the box is
                // checked and "1" is saved.
                if (PrefUtils.getStringPref(getApplicationContext(), "last_played").equals("1")) {
                    lastPlayedCheck.setChecked(false);
                    newValue = "0";
                } else {
                    lastPlayedCheck.setChecked(true);
                    newValue = "1";
                }
                PrefUtils.setStringPref(getApplicationContext(), "last_played", newValue);
            }
        });

        // A tap on the row does the same as a tap on the box.
        lastPlayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newValue;
                if (PrefUtils.getStringPref(getApplicationContext(), "last_played").equals("1")) {
                    lastPlayedCheck.setChecked(false);
                    newValue = "0";
                } else {
                    lastPlayedCheck.setChecked(true);
                    newValue = "1";
                }
                PrefUtils.setStringPref(getApplicationContext(), "last_played", newValue);
            }
        });

        autoRotateCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newValue;
                // Inverted like initViews: a stored "1" (box unchecked) becomes "0" with the box
                // checked, and the reverse.
                if (PrefUtils.getStringPref(getApplicationContext(), "AUTO_ROTATED1").equals("1")) {
                    autoRotateCheck.setChecked(true);
                    newValue = "0";
                } else {
                    autoRotateCheck.setChecked(false);
                    newValue = "1";
                }
                PrefUtils.setStringPref(getApplicationContext(), "AUTO_ROTATED1", newValue);
            }
        });

        // A tap on the row mirrors the auto-rotate box handler.
        autoRotateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newValue;
                if (PrefUtils.getStringPref(getApplicationContext(), "AUTO_ROTATED1").equals("1")) {
                    autoRotateCheck.setChecked(true);
                    newValue = "0";
                } else {
                    autoRotateCheck.setChecked(false);
                    newValue = "1";
                }
                PrefUtils.setStringPref(getApplicationContext(), "AUTO_ROTATED1", newValue);
            }
        });

        resumeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens a single-choice list from the resume array, preselecting the index parsed
                // from SHOW_RESUME1; a stored value that is not an integer makes parseInt throw
                // NumberFormatException.
                new MaterialDialog.Builder(SettingActivity.this)
                        .title("Resume")
                        .items(R.array.resume).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                    }
                }).itemsCallbackSingleChoice(Integer.parseInt(PrefUtils.getStringPref(getApplicationContext(), "SHOW_RESUME1")), new MaterialDialog.ListCallbackSingleChoice() {
                    public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        // The tapped index is saved at once; returning true lets the selection
                        // stand.
                        PrefUtils.setStringPref(getApplicationContext(), "SHOW_RESUME1", String.valueOf(i));
                        return true;
                    }
                }).show();
            }
        });
    }

    /**
     * The back key also returns RESULT_OK, but with extra "a" carrying the changed flag.
     */
    @Override
    public void onBackPressed() {
        Log.d("TAG", "onBackPressed: " + changed);
        Intent intent = new Intent();
        intent.putExtra("a", changed);
        setResult(RESULT_OK, intent);
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers that result.
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.setThemeFromPrefs(this);
        setContentView(R.layout.activity_setting);

        // The toolbar and action bar have to exist before initViews calls getSupportActionBar, and
        // the views must be found before setListeners attaches handlers to them.
        setupToolbar(R.string.tital_settings, true);

        initViews();
        setListeners();
    }

}
