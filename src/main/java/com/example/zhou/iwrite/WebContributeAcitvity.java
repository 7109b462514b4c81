package com.example.zhou.iwrite;

/**
 * Shows a contributed article's page, as WebContentActivity does.
 */
public class WebContributeAcitvity extends WebContentActivity {
}
