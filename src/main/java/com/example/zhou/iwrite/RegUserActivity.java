package com.example.zhou.iwrite;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that this code only opens; its content is not part of it.
 */
public class RegUserActivity extends AppCompatActivity {
}
