/*
 * Activity that only inflates activity_gallery on creation and adds no behaviour of its own.
 */
package jp.co.galsalin.handyshare.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.galsalin.handyshare.R;

public final class GalleryActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_gallery);
  }

}
