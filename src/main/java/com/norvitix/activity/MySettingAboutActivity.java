/*
 * Shows the version passed in the localVersion extra, prefixed with "v".
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norvitix.activity.base.BaseActivity;

/*
*关于界面
 */

public class MySettingAboutActivity extends BaseActivity{

    TextView versionView ;
    private String localVersion ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_setting_about);
        this.initUIAcionBar("关于");

        versionView = (TextView)findViewById(R.id.vserion);
        localVersion = getIntent().getStringExtra("localVersion");
        // A missing extra gives null, which string concatenation prints as "vnull".
        versionView.setText("v"+localVersion);
    }

}
