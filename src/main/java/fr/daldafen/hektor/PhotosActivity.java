package fr.daldafen.hektor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import fr.daldafen.hektor.adapters.PhotosStatePagerAdapter;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.models.Photos;

/**
 * Full screen photos of a property, given in "photos", one page each, opened on the page given in
 * "selected_position".
 */
public class PhotosActivity extends CustomizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Intent intent = getIntent();
        PhotosStatePagerAdapter adapter = new PhotosStatePagerAdapter(getSupportFragmentManager());
        adapter.setPhotos((Photos) intent.getParcelableExtra("photos"));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // After a recreation the pager restores its own page.
        if (savedInstanceState == null) {
            pager.setCurrentItem(intent.getIntExtra("selected_position", 0));
        }
    }
}
