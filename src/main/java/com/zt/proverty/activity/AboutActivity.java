/*
 * Shows the app's label and version name, both read from the package manager, with a back button
 * that closes the screen.
 */
package com.zt.proverty.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zt.proverty.R;

/**
 * 关于
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView name, version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(this);
        name = (TextView) findViewById(R.id.about_name);
        version = (TextView) findViewById(R.id.about_version);
        // If the package lookup throws, the exception is printed and both labels keep the text the
        // layout gives them.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            name.setText(info.applicationInfo.loadLabel(manager));
            // The text shown is versionName, not the numeric version code.
            version.setText("版本号：" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
        }
    }
}
