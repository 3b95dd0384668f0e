/*
 * Shows a pushed message, with the title in the toolbar and the details text in the body. Both
 * come from the launching intent or, after recreation, from saved state, and onSaveInstanceState
 * saves them again.
 */
package com.jaltafen.ble.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaltafen.ble.R;

public class PushMessageActivity extends AppCompatActivity {
    private String title;
    private String details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        ButterKnife.bind(this);

        // Saved state takes priority over the intent extras.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            details = savedInstanceState.getString("details");
        } else {
            title = getIntent().getStringExtra("title");
            details = getIntent().getStringExtra("details");
        }

        final Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        // The title is set on the toolbar before setSupportActionBar passes it to the action bar.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This local TextView hides the details field, so the text is read through this.details.
        final TextView details = ButterKnife.findById(this, R.id.textview_details);
        details.setText(this.details);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("details", details);
    }
}
