/*
 * Full-screen picker that shows share targets for the text passed in the "message" extra, limited
 * to the default SMS app plus the package names in the app_names string array. Tapping a grid cell
 * launches the matching prepared send intent for a result, and when that returns, the activity
 * reports OK if a cell was tapped and then finishes. Tapping the background finishes without a
 * result, which the caller receives as cancelled. The static _isAppSelected flag is shared with
 * LLSharingManager, which clears it before each launch.
 */
package com.beldavel.LLSharingManager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LLSharingActivity extends AppCompatActivity {

    public final String TAG = "LLSharingActivity";
    /**
     * Points at the most recently created picker; set in onCreate and not cleared when it
     * finishes.
     */
    public static LLSharingActivity instance;

    GridView _gridView;
    String _textToShare;
    Intent[] _intents;
    /**
     * Static so LLSharingManager can reset it before each launch; set true only when a grid cell
     * is tapped.
     */
    public static boolean _isAppSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.llsharingactivity_layout);

        instance = this;

        _gridView = findViewById(R.id.gridView);

        _textToShare = getIntent().getStringExtra("message");
        // _textToShare has to be read before the intents are built, because each intent copies it
        // into EXTRA_TEXT.
        _intents = GetSharingIntents();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The adapter receives the same array in the same order, so a clicked position indexes
        // straight into _intents.
        LLSharingGridAdapter adapter = new LLSharingGridAdapter(this, _intents);
        _gridView.setAdapter(adapter);
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                _isAppSelected = true;
                // The request code must match the check in onActivityResult.
                startActivityForResult(_intents[position], 5201);

            }
        });

        RelativeLayout background = findViewById(R.id.sharingBackground);

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 5201)
        {
            // The chosen app's own result code is not consulted; any return after a tap reports
            // RESULT_OK.
            if (_isAppSelected)
                setResult(RESULT_OK);
            else
                setResult(RESULT_CANCELED);
            finish();
        }
    }

    public Intent[] GetSharingIntents() {

        // Asks the package manager for every activity that accepts text/plain ACTION_SEND and
        // keeps those whose package is on the allowed list, building one explicit intent per
        // activity, so an app with two matching activities yields two cells, ordered as the query
        // returned them.
        List<String> appNames = new ArrayList<String>();
        String type = "text/plain";

        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _textToShare);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

        List<Intent> intentList = new ArrayList<>();

        // The device's default SMS package is added ahead of the names from resources.
        appNames.add(Telephony.Sms.getDefaultSmsPackage(this));
        String[] apps = getResources().getStringArray(R.array.app_names);
        appNames.addAll(Arrays.asList(apps));

        for (int i = 0; i < resInfo.size(); i++) {

            // Keep only the default SMS app and the apps listed in resources
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            if (appNames.contains(packageName)) {

                Intent shareIntent = new Intent();
                shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                shareIntent.setType(type);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, _textToShare);

                intentList.add(shareIntent);

            }
        }

        return intentList.toArray(new Intent[intentList.size()]);
    }
}
