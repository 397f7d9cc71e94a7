/*
 * Application activity that takes all behaviour from FYActivity without overriding anything.
 */
package com.jalveren.fyplatform;

import com.jalveren.platform.activity.FYActivity;

public class AppActivity extends FYActivity {

}
