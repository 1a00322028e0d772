/*
 * Pages full-screen through the pictures passed in the "list" extra, starting at "index", and
 * keeps a one-based "n/total" counter in step with the visible page. Each page is an
 * ImageScanFragment built from the picture's URL, its position and the share extras. When
 * "isDelete" is true an action bar offers re-uploading: after confirmation it broadcasts
 * "image_option_action_delete" with the current URL and index, removes that picture from the list
 * and notifies the adapter. The dialog's final button then closes the activity.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.fragment.ImageScanFragment;
import com.norvitix.view.sweetalert.SweetAlertDialog;

import java.util.List;

public class ImageBigAction extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private TextView descText;
    private List<CarStylePicture> pictures;
    private int currentIndex;
    private BigImagePagerAdapter pagerAdapter;
    private ImageScanFragment currentFragment;
    private boolean deletable = false;
    private View actionBar;
    private TextView deleteText;
    private String shareId;
    private int shareType;
    private String shareTitle;
    private String shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scan_action);
        hideActionBar();
        initFromIntent();
    }

    @SuppressWarnings("unchecked")
    private void initFromIntent() {
        // Used below without a null check (pictures.size()), so callers must supply this extra.
        pictures = (List<CarStylePicture>)getIntent().getSerializableExtra("list");
        currentIndex = getIntent().getIntExtra("index",0);
        deletable = getIntent().getBooleanExtra("isDelete",false);
        // -1 means no share type was given.
        shareType =    getIntent().getIntExtra("shareType", -1);
        shareId   =    getIntent().getStringExtra("shareId");
        shareTitle=    getIntent().getStringExtra("shareTitle");
        shareImage=    getIntent().getStringExtra("image");
        actionBar=    findViewById(R.id.image_scan_actionbar);
        deleteText=    (TextView) findViewById(R.id.image_scan_delete);
        descText = (TextView)findViewById(R.id.image_scan_desc);
        viewPager = (ViewPager)findViewById(R.id.image_scan_viewpager);
        // The adapter reads pictures on demand, so the list must be set before it is attached.
        pagerAdapter = new BigImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        // The counter is one-based: index 0 in a list of 5 shows "1/5".
        descText.setText((currentIndex+1)+"/"+pictures.size());
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
                // id>:<item id>", and item id defaults to the position, so this finds the visible
                // page's fragment; if it is not added yet, the click does nothing.
                currentFragment = (ImageScanFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.image_scan_viewpager + ":" + viewPager.getCurrentItem());
                if (currentFragment != null) {
                    showReuploadDialog();
                }
            }
        });

        // The re-upload action is only reachable when the caller passes isDelete true.
        if(deletable){
            actionBar.setVisibility(View.VISIBLE);
            deleteText.setText("重新上传");
        }else{
            actionBar.setVisibility(View.GONE);

        }
        findViewById(R.id.default_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBigAction.this.finish();
            }
        });

    }
    
    /**
     * The dialog has no cancel button; on confirm it turns into a success dialog in place, with a
     * new confirm listener that finishes the activity.
     */
    private void showReuploadDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText("重新上传")
        .setContentText("重新上传的照片将替换现有的照片？")
        .setConfirmText("重新上传")
        .showCancelButton(false)
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // reupload
                sDialog.setCancelable(false);
                sDialog
                .setTitleText("重新上传")
                .setContentText("删除成功！")
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(
                            SweetAlertDialog sDialog) {
                        finish();
                    }
                }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                
                // The broadcast goes out before the removal, so its index is the picture's
                // position in the list as it was before removal.
                Intent intent = new Intent();
                intent.putExtra("url", currentFragment.getImageUrl());
                intent.putExtra("index", viewPager.getCurrentItem());
                intent.setAction("image_option_action_delete");
                sendBroadcast(intent);
                // Removes by the current pager position, which shrinks getCount by one.
                pictures.remove(viewPager.getCurrentItem());
                pagerAdapter.notifyDataSetChanged();
            }
        })
        .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        descText.setText((position+1)+"/"+pictures.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no existing fragment.
     */
    private class BigImagePagerAdapter extends FragmentPagerAdapter {

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        public BigImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ImageScanFragment createFragment(int position) {

            return ImageScanFragment.newInstance(pictures.get(position).getUrl(), position,shareType,shareId,shareTitle,shareImage);
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

    }
}
