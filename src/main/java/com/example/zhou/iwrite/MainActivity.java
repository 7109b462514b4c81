/*
 * Builds the main screen, wires three buttons and puts the article page in the container on a
 * first start; the write and club buttons swap pages in that one container, while the third starts
 * WritePinActivity.
 */
package com.example.zhou.iwrite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.zhou.iwrite.com.example.zhou.iwrite.frag.FragArticleClass;
import com.example.zhou.iwrite.com.example.zhou.iwrite.frag.FragPushClass;

/**
 * The launcher: shows the 作文 page first, switches between 作文 and 社团 in one container, and
 * opens the 品鉴 list.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_write).setOnClickListener(this);
        findViewById(R.id.btn_shetuan).setOnClickListener(this);
        findViewById(R.id.btn_pinjian).setOnClickListener(this);
        // On recreation the fragment manager restores the shown page itself; replacing it here
        // would discard that page for a fresh article page.
        if (savedInstanceState == null) {
            showFragment(new FragArticleClass());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_write) {
            showFragment(new FragArticleClass());
        } else if (id == R.id.btn_shetuan) {
            showFragment(new FragPushClass());
        } else if (id == R.id.btn_pinjian) {
            startActivity(new Intent(this, WritePinActivity.class));
        }
    }

    private void showFragment(Fragment fragment) {
        // replace keeps one page in the container; commit runs later on the main thread, so the
        // new page is not found until the looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).commit();
    }
}
