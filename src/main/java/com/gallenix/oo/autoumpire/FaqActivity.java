/*
 * Shows the FAQ string in a padded text view inside a scroll view, so text longer than the screen
 * can still be read.
 */
package com.gallenix.oo.autoumpire;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvFaq = new TextView(this);
        tvFaq.setPadding(32, 32, 32, 32);
        tvFaq.setText(R.string.faq_text);
        // A ScrollView takes a single direct child, here the one text view.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tvFaq);
        setContentView(scrollView);
    }
}
