/*
 * Asks as soon as the welcome layout is shown whether the user wants to exit: yes finishes the
 * activity and ends the process, no opens HomeScreen and closes this screen.
 */
package ph.talrolor.lovevideomaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class WelcomeActivity extends AppCompatActivity {

    public void showExitDialog() {
        AlertDialog.Builder builder;
        // The custom dialog style is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Not cancelable, so back or an outside tap can't dismiss it, and one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.setTitle("Thank You!");
        builder.setMessage("We hope that you enjoyed our app! \n\nAre you want to exit from our app?");
        builder.setPositiveButton("Yes, I Want!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // Ends the whole process right after finishing this activity.
                System.exit(0);
            }
        });
        builder.setNegativeButton("Opps!, No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replaces this activity with HomeScreen instead of going back.
                startActivity(new Intent(getApplicationContext(), HomeScreen.class));
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_welcome);
        showExitDialog();
    }
}
