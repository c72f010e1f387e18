/*
 * Start screen that applies the saved theme and, on Android 6.0 and later, asks for read and write
 * external storage in one request with code 112. Tapping the start text opens Main2Activity. The
 * answer to the permission request comes back through onRequestPermissionsResult, which shows a
 * toast and closes the screen if either permission is still refused. Pressing back finishes with
 * RESULT_OK and an isExit flag for the screen that launched it.
 */
package videoplayer.moviemaker.videoplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videoplayer.moviemaker.videoplayer.activity.Main2Activity;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;

public class MainActivity extends AppCompatActivity {


    /**
     * Adds the permission to the list when it is not yet granted. Returns false only when it is
     * missing and the system would show no rationale for it. Below API 23 it adds nothing and
     * returns true.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                permissionsList.add(permission);

                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) {


            List<String> permissionsNeeded = new ArrayList<>();
            final List<String> permissionsList = new ArrayList<>();
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // Only missing permissions are requested, and when both are already held no dialog
            // appears. The code 112 must match the check in onRequestPermissionsResult.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 112);
            }
            else {

                Log.d("ABSOLUTE","c");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeUtils.setThemeFromPrefs(this);
        setContentView(R.layout.activity_main);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }
        ((TextView) findViewById(R.id.tvstart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Main2Activity.class));

            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode != 112) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both permissions start as granted, so one left out of the answer because it was already
        // held counts as granted. For example, if only write was requested and denied, read stays
        // granted, write is denied, and the else branch runs.
        Map<String, Integer> results = new HashMap<>();
        results.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        results.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        for (int index = 0; index < permissions.length; ++index) {
            results.put(permissions[index], grantResults[index]);
        }



        if (results.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d("ABSOLUTE", "d");
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // SplashActivity opened this for request 1010 and finishes on this answer.
        setResult(RESULT_OK, new Intent().putExtra("isExit", true));
        finish();
    }
}
