/*
 * Builder fills the colours, app name and e-mail of one AppConfig, and build returns that same
 * instance. init must run before show, because show reads the static prefs. show builds the whole
 * dialog in code: a title, a message, a five-star RatingBar in whole steps, and Later and Submit
 * buttons aligned to the end. Later leaves the stored answer untouched. Submit with no stars does
 * nothing. Otherwise Submit records the answer, dismisses the dialog and then opens the store or
 * an e-mail. Every color field left unset by the builder stays 0, which Android reads as
 * transparent.
 */
package ph.talrolor.lovevideomaker.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A rate-this-app dialog: 4-5 stars open the store page, 1-3 start an e-mail to the builder's
 * address. Once answered it is not shown again; Later only dismisses it.
 */
public class AppConfig {
    static final String PREFS = "app_config";
    static final String KEY_ANSWERED = "answered";
    /**
     * Static and shared by every AppConfig; it is null until init runs.
     */
    static SharedPreferences prefs;

    int titleColor;
    int backgroundColor;
    int textColor;
    int buttonColor;
    int iconColor;
    String appName;
    String email;

    /** Opens the preferences that show() reads. */
    public static void init(Context context) {
        // Uses the application context, so the preferences do not hold on to the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void show(final Activity activity) {
        // Once any star rating has been submitted, show returns without building anything.
        if (prefs.getBoolean(KEY_ANSWERED, false)) {
            return;
        }
        // Converts 16 dp to pixels; for example, density 2.75 gives 44 px. Half of that value pads
        // the message above and below.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(this.backgroundColor);

        TextView title = new TextView(activity);
        title.setText("Rate " + this.appName);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(this.titleColor);
        root.addView(title);
        TextView message = new TextView(activity);
        message.setText("If you enjoy " + this.appName + ", please take a moment to rate it.");
        message.setTextColor(this.textColor);
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(this.iconColor));
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button later = makeButton(activity, "Later");
        Button submit = makeButton(activity, "Submit");
        buttons.addView(later);
        buttons.addView(submit);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float. With a step size of 1 it holds whole stars, and the
                // cast drops any fraction.
                int stars = (int) ratingBar.getRating();
                // Zero means no star was picked, so the dialog stays open and nothing is saved.
                if (stars == 0) {
                    return;
                }
                // The answer is saved before the store or mail is opened, so the dialog will not
                // return even if that start fails. apply writes to disk in the background.
                prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                dialog.dismiss();
                if (stars >= 4) {
                    openStore(activity);
                } else {
                    sendFeedback(activity);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    Button makeButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(this.buttonColor);
        return button;
    }

    void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market: scheme needs an installed store app. If nothing handles it, the https
            // store page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // This second start is not caught, so if nothing handles the https page either,
            // ActivityNotFoundException propagates out of the click.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto uri is only answered by e-mail apps. The address comes from
        // setEmail, and an unset email becomes "mailto:null" through string concatenation.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + this.email));
        intent.putExtra(Intent.EXTRA_SUBJECT, this.appName + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No e-mail app found", Toast.LENGTH_SHORT).show();
        }
    }

    public static class Builder {
        /**
         * The single AppConfig that every setter writes to. build returns it without copying, so a
         * setter called after build still changes it.
         */
        AppConfig config = new AppConfig();

        public Builder setTitleColor(int color) {
            this.config.titleColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.config.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            this.config.textColor = color;
            return this;
        }

        public Builder setButtonColor(int color) {
            this.config.buttonColor = color;
            return this;
        }

        public Builder setIconColor(int color) {
            this.config.iconColor = color;
            return this;
        }

        public Builder setAppName(String appName) {
            this.config.appName = appName;
            return this;
        }

        public Builder setEmail(String email) {
            this.config.email = email;
            return this;
        }

        public AppConfig build() {
            return this.config;
        }
    }
}
