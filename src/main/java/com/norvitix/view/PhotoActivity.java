/*
 * A screen that sets its layout and action bar title, finds the PhotoFragment declared in that
 * layout, reads the "photo" and "thumbnail" Uri extras and keeps the photo Uri in photoUri.
 */
package com.norvitix.view;

import android.net.Uri;
import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends  BaseFragmentActivity{
    PhotoFragment photoFragment;
    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);

        initActionBar("图片");
        // Looked up by id in the inflated layout, so it is null if the layout does not declare it.
        photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
        Uri photoUrl = getIntent().getParcelableExtra("photo");
        Uri thumUrl = getIntent().getParcelableExtra("thumbnail");


        this.photoUri = photoUrl;
    }
}
