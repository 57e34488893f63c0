/*
 * Shows the chosen images in a three-column grid whose cells can be dragged, then leads on to
 * slideshow creation. LoadImagesTask builds an ImageArrangeAdapter in onPostExecute and attaches
 * an ItemTouchHelper; drags begin when the adapter calls onStartDrag. Opening the editor starts
 * ImageEditingActivity for a result, and an OK result refreshes the cell at
 * AppUtils.selectedIndex. Next, add-photo and back each start another screen and finish this one.
 * A one-time animated hint and a native ad are set up on creation.
 */
package ph.talrolor.lovevideomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.lovevideomaker.b.ImageArrangeAdapter;
import ph.talrolor.lovevideomaker.d.ItemDragListener;
import ph.talrolor.lovevideomaker.d.ItemTouchCallback;
import ph.talrolor.lovevideomaker.utils.WrapContentGridLayoutManager;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class ArrangeImageScreen extends AppCompatActivity implements View.OnClickListener, ItemDragListener {
    /**
     * Set in onCreate; LoadImagesTask passes it to ImageArrangeAdapter as both constructor
     * arguments.
     */
    public static ArrangeImageScreen instance;
    AdLoader adLoader;
    View adContainer;
    Button backButton;
    Button nextButton;
    RecyclerView imageList;
    ImageArrangeAdapter imageAdapter;
    LinearLayout addPhotoLayout;
    Dialog progressDialog;
    /**
     * Assigned only in LoadImagesTask.onPostExecute, so onStartDrag depends on that having run.
     */
    private ItemTouchHelper itemTouchHelper;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Tags the ImageEditingActivity request so onActivityResult can match it.
     */
    int requestCode=101;

    /**
     * Runs only while the stored "showcasecount" is 0, which is also the default when the key is
     * unset. It inflates the hint panel from its ViewStub and chains animations: hand zoom-out,
     * center zoom, the four side images shaking, then a 500 ms center zoom-out. After that the
     * hand animation starts again. Only the shared left/right shake continues the chain; the
     * top/bottom shake has no end listener.
     */
    private void showShowcase() {
        if (this.preferences.getInt("showcasecount", 0) == 0) {
            ((ViewStub) findViewById(R.id.stub_import)).inflate();
            final ImageView handImage = (ImageView) findViewById(R.id.ivHandImage);
            final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
            final ImageView centerImage = (ImageView) findViewById(R.id.ivCenter);
            final Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom);
            final ImageView leftImage = (ImageView) findViewById(R.id.ivLeft);
            final ImageView rightImage = (ImageView) findViewById(R.id.ivRight);
            final Animation shakeLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_left);
            final ImageView topImage = (ImageView) findViewById(R.id.ivTop);
            final ImageView bottomImage = (ImageView) findViewById(R.id.ivBottom);
            final Animation shakeTopAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_top);
            final Animation zoomOutAnimation2 = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
            zoomOutAnimation2.setDuration(500);
            handImage.startAnimation(zoomOutAnimation);
            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    centerImage.startAnimation(zoomAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftImage.startAnimation(shakeLeftAnimation);
                    rightImage.startAnimation(shakeLeftAnimation);
                    topImage.startAnimation(shakeTopAnimation);
                    bottomImage.startAnimation(shakeTopAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shakeLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    centerImage.startAnimation(zoomOutAnimation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            zoomOutAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The offset applies from the second cycle on: the first hand animation starts
                    // at once, and every later cycle waits 2000 ms.
                    zoomOutAnimation.setStartOffset(2000);
                    handImage.startAnimation(zoomOutAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.ivBtnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrangeImageScreen.this.findViewById(R.id.panel_import).setVisibility(View.GONE);
                    // Saving 1 stops the hint from appearing on later launches. commit writes
                    // synchronously.
                    ArrangeImageScreen.this.preferencesEditor.putInt("showcasecount", 1);
                    ArrangeImageScreen.this.preferencesEditor.commit();
                }
            });
        }
    }

    /**
     * Hides the grid and shows the add-photo panel in its place.
     */
    public void showImageList() {
        imageList.setVisibility(View.GONE);
        addPhotoLayout.setVisibility(View.VISIBLE);
    }


    public void openImageEditor() {
        // The result arrives in onActivityResult, matched against requestCode (101).
        startActivityForResult(new Intent(this, ImageEditingActivity.class), requestCode);

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // The parameter shadows the field, so this.requestCode (101) is the value compared.
            // Only the single cell at AppUtils.selectedIndex is re-bound.
            if(requestCode == this.requestCode) {
                imageAdapter.notifyItemChanged(AppUtils.selectedIndex);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; HomeScreen is then started explicitly
        // instead of relying on the back stack.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        if (v == nextButton) {
            // Next is ignored while AppUtils.selectedImageList is empty. Both Next and add-photo
            // start their target and then finish this screen.
            if (AppUtils.selectedImageList.size() <= 0) {
                return;
            }
            intent = new Intent(getApplicationContext(), SlideMakerActivity.class);
        }else if (v == addPhotoLayout) {

            intent = new Intent(getApplicationContext(), ImagesSelectorActivity.class);
        }
        else if (v == this.backButton) {
            onBackPressed();
            // onBackPressed already starts HomeScreen and finishes, so the shared startActivity
            // below is skipped.
            return;
        }
        else {
            // Clicks from any other view are ignored.
            return;
        }
        startActivity(intent);
        finish();


    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window already exists before super.onCreate, so the keep-screen-on flag can be added
        // first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Empties the shared AppUtils.cachedImages each time this screen is created.
        if (AppUtils.cachedImages.size()>0){
            AppUtils.cachedImages.clear();
        }
        setContentView(R.layout.arrange_image_screen);
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        imageList = findViewById(R.id.dynamic_rview);
        addPhotoLayout =  findViewById(R.id.lladdPhoto);
        addPhotoLayout.setOnClickListener(this);
        addPhotoLayout.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.btnNext);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // onPostExecute is posted to the main thread, so it runs after onCreate has assigned
        // imageList.
        new LoadImagesTask().execute();
        adContainer = findViewById(R.id.ntv);
        final NativeAdView adView = (NativeAdView) adContainer;
        if (AppUtils.canShowAds(this)) {
            NativeAd nativeAd = AppUtils.cachedNativeAd;
            if (nativeAd != null) {
                AppUtils.populateNativeAdView(this, nativeAd, adView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        adContainer.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAdView(ArrangeImageScreen.this, unifiedNativeAd, adView);

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AppUtils.loadNativeAd(this);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Must follow the preferences setup above, because showShowcase reads and writes them.
        showShowcase();


    }

    /**
     * Framework hook for showDialog(id). Id 0 builds an untitled, non-cancelable progress dialog
     * with a transparent background. Any other id returns whatever progressDialog currently holds,
     * which may be null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.linear_progress_dialog);
        }
        return progressDialog;
    }


    /**
     * The background step does no work. All setup happens in onPostExecute on the main thread,
     * which runs only after onCreate has returned.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            imageAdapter = new ImageArrangeAdapter(instance,instance);
            // Declares that the RecyclerView's own size does not depend on its contents, so
            // adapter changes do not trigger a full relayout.
            imageList.setHasFixedSize(true);
            imageList.setAdapter(imageAdapter);
            imageList.setLayoutManager(new WrapContentGridLayoutManager(instance, 3));
            // ItemTouchCallback wraps the adapter, so drag gestures from the helper are delivered
            // to it.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(imageAdapter));
            itemTouchHelper.attachToRecyclerView(imageList);
        }
    }

}
