/*
 * Full-screen pager over a listing's images and videos. It reads the serialized SearchHomeObj
 * under "obj" and an optional start index under "position" from the intent. It builds
 * CustomPagerAdapter from SearchHomeObj.getImagesAndVideosList plus the listing id, opens the
 * pager at that index, and binds the TabLayout to the pager so the tabs follow the pages.
 */
package com.ralvabex.ethioproperties.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ralvabex.ethioproperties.Adapters.CustomPagerAdapter;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.R;

public class FullImageActivity extends AppCompatActivity {
    ViewPager viewPager;
    ImageView closeImageView;
    SearchHomeObj searchHomeObj;
    int positionClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        // Unlike "position", this extra is read without a try block, so missing extras throw here.
        searchHomeObj = (SearchHomeObj) getIntent().getExtras().getSerializable("obj");
        getIntentData();
        setIds();
        setListener();
        setViewPager();
    }

    void getIntentData(){
        try{
            // A missing "position" key makes getInt return 0. The catch is reached only if the
            // extras are absent, and positionClicked then stays 0.
            positionClicked = getIntent().getExtras().getInt("position");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void setIds() {
        viewPager = findViewById(R.id.images_container);
        closeImageView = findViewById(R.id.closeImageView_FullImageActivity);
    }

    void setListener() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void setViewPager(){
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, SearchHomeObj.getImagesAndVideosList(searchHomeObj), searchHomeObj.getId());
        viewPager.setAdapter(customPagerAdapter);
        // Called after setAdapter so the page exists. ViewPager clamps an index past the last page
        // to the last page.
        viewPager.setCurrentItem(positionClicked);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // true makes the tabs rebuild whenever the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager,true);
    }
}
