/*
 * Hosts the app's main screen: a navigation drawer whose items pick which fragment fills the frame
 * container, plus a share action and a settings menu entry. The static selectedIndex and
 * currentTag hold the current section. The drawer listener and onBackPressed set both, then call
 * showSelectedFragment, which checks the menu item and sets the toolbar title. Only when no
 * fragment with that tag exists yet does it post a replace transaction built by createFragment.
 * onCreate finds the views and loads the titles before updateThemeImage and setupDrawer run, and
 * it copies an ffmpeg binary from the assets into app storage and marks it executable.
 */
package videoplayer.moviemaker.videoplayer.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.fragment.DirectoryFragment;
import videoplayer.moviemaker.videoplayer.fragment.HomeFragment;
import videoplayer.moviemaker.videoplayer.fragment.ThemeFragment;
import videoplayer.moviemaker.videoplayer.d.StreamToFile;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;

public class Main2Activity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    private View headerView;
    private ImageView headerBg;
    private TextView headerName;
    /**
     * Toolbar titles indexed by selectedIndex, loaded in onCreate from a string array;
     * setToolbarTitle expects an entry for every index in use.
     */
    private String[] titles;
    /**
     * Created in onCreate on the main thread; showSelectedFragment posts its fragment transaction
     * through it, so the transaction runs on a later pass of the main loop rather than inside the
     * current callback.
     */
    private Handler handler;

    /**
     * Kept so onBackPressed can ask the directory screen to go up a level; set when createFragment
     * builds one or, after a restore, looked up in the fragment manager by the "directory" tag.
     */
    private DirectoryFragment directoryFragment;

    /**
     * Static, so the chosen section outlives a single activity instance within the process; the
     * same index selects the menu item, the title and the branch in createFragment.
     */
    public static int selectedIndex = 0;
    /**
     * Tag under which the section's fragment is added; showSelectedFragment uses it to tell
     * whether that section is already on screen.
     */
    public static String currentTag = "home";

    /**
     * No method in this class changes it, so back presses always go through the section logic in
     * onBackPressed.
     */
    private boolean backEnabled = true;



    /**
     * Sets the header name to the app name and picks the header background from the AppliedTheme
     * preference: values 0 to 5 map to theme_0 through theme_5, and anything else falls back to
     * theme_0, so a stored 7 shows theme_0.
     */
    private void updateThemeImage() {
        headerName.setText(getString(R.string.app_name));
        switch (ThemeUtils.getIntPref(this,"AppliedTheme")){
            case 0:
                headerBg.setImageResource(R.drawable.theme_0);
                break;
            case 1:
                headerBg.setImageResource(R.drawable.theme_1);
                break;
            case 2:
                headerBg.setImageResource(R.drawable.theme_2);
                break;
            case 3:
                headerBg.setImageResource(R.drawable.theme_3);
                break;
            case 4:
                headerBg.setImageResource(R.drawable.theme_4);
                break;
            case 5:
                headerBg.setImageResource(R.drawable.theme_5);
                break;
            default:
                headerBg.setImageResource(R.drawable.theme_0);
                break;
        }

    }


    /**
     * If a fragment tagged currentTag already exists, only the drawer closes. Otherwise the
     * replace is posted to the handler and the options menu is invalidated. E.g. choosing
     * directory from home: no "directory" fragment exists, so createFragment runs for index 1 and
     * the frame content is replaced under that tag.
     */
    private void showSelectedFragment() {
        checkMenuItem();
        setToolbarTitle();
        if (getSupportFragmentManager().findFragmentByTag(currentTag) != null) {
            drawerLayout.closeDrawers();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = createFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // replace removes the fragments already in the frame, so the new section takes
                    // the place of the previous one there.
                    fragmentTransaction.replace(R.id.frame, fragment, currentTag);
                    fragmentTransaction.commit();
                }
            };
            if (runnable != null) {
                handler.post(runnable);
            }
            drawerLayout.closeDrawers();
            invalidateOptionsMenu();
        }
    }

    /**
     * Maps selectedIndex to a new fragment; index 1 also stores the instance in directoryFragment
     * so onBackPressed can drive it, and unknown indices fall back to the home fragment.
     */
    private Fragment createFragment() {
        switch (selectedIndex) {
            case 0:
                return new HomeFragment();
            case 1:
                directoryFragment = new DirectoryFragment();
                return directoryFragment;
            case 2:
                return new ThemeFragment();
            case 3:
            case 4:
                return null;
            default:
                return new HomeFragment();
        }
    }

    private void setToolbarTitle() {
        // Needs the action bar set in onCreate and a title at selectedIndex; an index past the
        // array's end throws ArrayIndexOutOfBoundsException.
        getSupportActionBar().setTitle(this.titles[selectedIndex]);
    }

    private void checkMenuItem() {
        // Menu items are checked by position, so the drawer menu order must follow the
        // selectedIndex values.
        navigationView.getMenu().getItem(selectedIndex).setChecked(true);
    }

    private void setupDrawer() {

        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Home, directory and theme set both the section index and its tag; more and share
                // launch external activities without changing either.
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        selectedIndex = 0;
                        currentTag = "home";
                        break;
                    case R.id.nav_directory:
                        selectedIndex = 1;
                        currentTag = "directory";
                        break;
                    case R.id.nav_theme:
                        selectedIndex = 2;
                        currentTag = "theme";
                        break;
                    case R.id.nav_more:

                        try {
                            Uri uri = Uri.parse("");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(Main2Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.nav_share:
                        // Builds an image share that carries the banner bitmap as the stream and
                        // the store link for this package as text.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.banner);
                        // The banner is rewritten to the same image.png in the external cache on
                        // each share. A failure to open or write the file surfaces as a
                        // RuntimeException.
                        File file = new File(getExternalCacheDir() + "/image.png");
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        Uri imageUri;
                        // From Android M on, the file is exposed through a FileProvider whose
                        // authority is the package name plus ".provider", and that authority has
                        // to be declared in the manifest; older versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            imageUri = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    file);
                        } else {
                            imageUri = Uri.fromFile(file);
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(intent, "share Video!"));
                        break;
                    default:
                        selectedIndex = 0;
                }

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                item.setChecked(true);

                // Reached after every item, including more and share, so the current section is
                // shown again after those actions.
                showSelectedFragment();
                return true;
            }
        });
        // The toggle ties the toolbar's drawer button to the drawer; syncState afterwards makes
        // the icon match whether the drawer is open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar,R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Asset names to copy; installFfmpeg uses only the first entry, which has to match the file
     * name in the chmod path.
     */
    String[] binaryNames = new String[]{"ffmpeg"};

    // Copies the bundled ffmpeg binary into app storage if missing and makes it executable.
    public void installFfmpeg() {
        // Copying is skipped when the file already exists, so a changed asset is not copied again;
        // an IOException from opening the asset or writing is only printed.
        if (!new File("/data/data/videoplayer.moviemaker.videoplayer/ffmpeg").exists()) {
            Log.e("in ifalready lb","");
            try {
                InputStream assetStream = this.getAssets().open(binaryNames[0]);
                StreamToFile streamToFile = new StreamToFile(assetStream, "/data/data/videoplayer.moviemaker.videoplayer/"+binaryNames[0]);
                streamToFile.writeToFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ProcessBuilder pb;
        try {
            // chmod 755 runs on every call, whether or not the copy happened, and the method
            // blocks until it exits; an interrupt or a failure to start is only printed.
            pb = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/videoplayer.moviemaker.videoplayer/ffmpeg");
            Process process = pb.start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An open drawer closes first. In the directory section, back climbs to the parent directory
     * until there is no current directory or it has no parent, then returns home. Other sections
     * return home, and only home lets the activity finish. E.g. in /storage/emulated/0 back opens
     * /storage/emulated, and at / it switches to home.
     */
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawers();
        } else if (this.backEnabled) {
            if (selectedIndex == 1) {
                if (DirectoryFragment.currentDir == null || DirectoryFragment.currentDir.getParent() == null) {
                    selectedIndex = 0;
                    currentTag = "home";
                    showSelectedFragment();
                    return;
                }
                // Relies on directoryFragment being set, either by createFragment or by the
                // restore lookup in onCreate.
                this.directoryFragment.openDirectory(DirectoryFragment.currentDir.getParentFile());
            } else if (selectedIndex != 0) {
                selectedIndex = 0;
                currentTag = "home";
                showSelectedFragment();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeUtils.setThemeFromPrefs(this);
        setContentView(R.layout.activity_main2);

        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        handler = new Handler();
        // installFfmpeg runs here and again at the end of onCreate; by the second call the file
        // exists, so only the chmod repeats.
        installFfmpeg();

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);

        this.headerView = navigationView.getHeaderView(0);
        headerName = headerView.findViewById(R.id.name);
        headerBg = headerView.findViewById(R.id.img_header_bg);

        this.titles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // The header views must be found and the titles loaded before this point, because
        // updateThemeImage writes to the header and the drawer listener calls setToolbarTitle.
        updateThemeImage();
        this.setupDrawer();


        // On restore, the fragment manager brings back the fragments, so no transaction is made
        // here; the restored directory fragment is picked up for onBackPressed.
        if (savedInstanceState == null) {
            // A fresh start always opens home, replacing whatever the static fields held from an
            // earlier instance.
            selectedIndex = 0;
            currentTag = "home";
            this.showSelectedFragment();
        } else {
            directoryFragment = (DirectoryFragment) getSupportFragmentManager().findFragmentByTag("directory");
        }

        installFfmpeg();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_settings, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings screen is started without requesting a result, so the result
        // SettingActivity sets is not read here.
        if (id == R.id.settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
