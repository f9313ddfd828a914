/*
 * Runs a three-page onboarding pager in which the first two pages show still images and the third
 * plays a looping raw video on a TextureView. A page-change listener redraws the dot row and shows
 * the finish button only on the last page. Tapping finish stores a preference flag so the splash
 * screen skips this slider from then on. It then opens the main screen if Firebase Auth has a
 * signed-in user, or the login screen if not. The media player is created only once the video
 * surface is ready, and it is released in onDestroy.
 */
package de.lanlanix.steinbook.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import de.lanlanix.steinbook.APP;
import de.lanlanix.steinbook.R;
import de.lanlanix.steinbook.helpers.Shared;

import java.io.IOException;

public class SliderActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    ViewPager vpSlider;
    LinearLayout llDots;
    TextView btnFinish;
    FirebaseAuth mAuth;
    /**
     * Stays null until the video page's surface becomes available, which is why onDestroy checks
     * it before stopping.
     */
    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        llDots = findViewById( R.id.llDots );
        vpSlider = findViewById( R.id.vpSlider );
        btnFinish = findViewById( R.id.btnFinish );
        // Hidden at start because page 0 is shown first; afterwards onPageSelected decides its
        // visibility.
        btnFinish.setVisibility(View.INVISIBLE);

        vpSlider.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup layout = null;

                LayoutInflater layoutInflater = LayoutInflater.from(SliderActivity.this);

                // Positions 0 and 1 get the image layout; any other position, here only 2 since
                // getCount returns 3, gets the video layout.
                if (position == 0 || position == 1) {
                    layout = (ViewGroup) layoutInflater.inflate(R.layout.slider_item_image, container, false);
                    // The page view itself is added to the container and returned as the page key,
                    // which is what isViewFromObject and destroyItem rely on.
                    container.addView(layout);
                    setData(layout, position);
                } else {
                    layout = (ViewGroup) layoutInflater.inflate(R.layout.slider_item_video, container, false);
                    container.addView(layout);
                    setDataForVideo(layout, position);
                }


                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Works because instantiateItem returned the page view itself as the key object.
                container.removeView((View) object);
            }

            private void setData(ViewGroup layout, int position) {
                ImageView imageView = layout.findViewById( R.id.slider_image );

                // Only positions 0 and 1 reach here, so the switch needs no default.
                switch (position) {
                    case 0:
                        imageView.setImageResource( R.drawable.onboard_1 );
                        break;
                    case 1:
                        imageView.setImageResource( R.drawable.onboard_2 );
                        break;
                }
            }

            private void setDataForVideo(ViewGroup layout, int position) {
                final TextureView textureView = layout.findViewById( R.id.slider_video );

                // Playback setup waits for this callback because a Surface can only be built from
                // a SurfaceTexture the view has made available.
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                        try {
                            Surface surface = new Surface(surfaceTexture);
                            // A raw resource is read through a descriptor with start offset and
                            // length, because it sits inside the package rather than in a file of
                            // its own; the descriptor is closed once the player holds the data
                            // source.
                            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.onboard_video);
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            mMediaPlayer.setSurface(surface);
                            mMediaPlayer.setLooping(true);
                            // Preparation runs in the background; onPrepared in this activity
                            // starts playback when it completes, and looping keeps the clip
                            // repeating.
                            mMediaPlayer.prepareAsync();
                            mMediaPlayer.setOnPreparedListener(SliderActivity.this);
                        } catch (IOException e) {
                            // A failed read is only logged, and the video page then shows no
                            // playback.
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) { }
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) { return false; }
                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {  }
                });
            }

            @Override
            public int getCount() {
                // Fixed page count. The finish-button check and the dot row both read it through
                // the adapter, but the branch in instantiateItem must be kept in step by hand.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });

        vpSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                setDots(i);

                PagerAdapter adapter = vpSlider.getAdapter();

                // With three pages, only i == 2 shows the button, and swiping back to 0 or 1 hides
                // it again.
                if (adapter != null && i == adapter.getCount()-1 ) {
                    btnFinish.setVisibility(View.VISIBLE);
                } else {
                    btnFinish.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        // A limit of 3 covers every page, so all three, including the video page and its player,
        // are built at start and kept when swiped away.
        vpSlider.setOffscreenPageLimit(3);
        // onPageSelected is not called for the page shown first, so the first dot is highlighted
        // by hand.
        setDots(0);
    }

    /**
     * Rebuilds the dot row from scratch on each call, with one bullet per page, all dim except the
     * one at position in white; it does nothing while the pager has no adapter.
     */
    private void setDots(int position) {
        if (vpSlider.getAdapter() == null) return;

        int count = vpSlider.getAdapter().getCount();
        llDots.removeAllViews();

        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(this);
            // The entity is a bullet character, rendered by Html.fromHtml.
            textView.setText(Html.fromHtml("&#8226;"));
            textView.setTextColor(getResources().getColor( R.color.darkwhite ));
            textView.setTextSize(44);

            if (position == i)
                textView.setTextColor(getResources().getColor( R.color.white ));

            llDots.addView(textView);
        }
    }

    public void onFinishButtonClicked(View view) {
        SharedPreferences preferences = APP.getSharedPreferences();
        // Storing false is what makes SplashActivity skip this slider on later starts; apply()
        // writes in the background.
        preferences.edit().putBoolean(Shared.SHOW_STARTUP_SLIDER, false).apply();

        mAuth = FirebaseAuth.getInstance();

        // Both branches call finish(), so the slider is not left on the back stack.
        if (mAuth.getCurrentUser() != null) {
            startActivity( new Intent(this, MainActivity.class) );
            finish();
        } else {
            startActivity( new Intent(this, LoginActivity.class) );
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop and release free the player's native resources, and nulling the field keeps a
        // second pass from touching a released player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
