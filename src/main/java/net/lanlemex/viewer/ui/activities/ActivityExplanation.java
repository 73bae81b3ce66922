/*
 * Shows an explanation screen with two link text views and keeps the user there until they accept.
 * Accepting stores firstrun as false in preferences named after the package and closes the screen.
 * Back only moves the task to the background.
 */
package net.lanlemex.viewer.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.lanlemex.viewer.fourxfourclub.R;

public class ActivityExplanation extends AppCompatActivity {
    SharedPreferences prefs = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inflating in onStart redoes the layout and link setup each time the screen becomes
        // visible.
        setContentView(R.layout.activity_explanation);

        TextView firstLink = findViewById(R.id.firstlink);
        firstLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView secondLink = findViewById(R.id.secondliink);
        secondLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onAcceptPressed(View view) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefs.edit().putBoolean("firstrun", false).apply();
        finish();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
