/*
 * Shows the splash layout and stores the display's pixel width and height in AppUtils' static
 * fields for other screens. After three seconds it starts HomeScreen and finishes itself.
 */
package ph.talrolor.lovevideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import ph.talrolor.lovevideomaker.utils.AppUtils;

public class SplashScreen extends AppCompatActivity {


    /**
     * Built during activity construction on the main thread, so the delayed runnable also runs on
     * the main thread.
     */
    Handler handler = new Handler();

    DisplayMetrics displayMetrics;

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_splash_screen);

        this.displayMetrics = new DisplayMetrics();
        // getMetrics fills the DisplayMetrics with the default display's size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        AppUtils.screenHeight = this.displayMetrics.heightPixels;
        AppUtils.screenWidth = this.displayMetrics.widthPixels;
        // After 3000 ms HomeScreen is started and the splash finishes, so back cannot return to
        // it.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreen.this.startActivity(new Intent(SplashScreen.this.getApplicationContext(), HomeScreen.class));
                SplashScreen.this.finish();
            }
        }, 3000);


    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
