/*
 * Empty Application subclass; GlobalApp extends it and supplies the behavior.
 */
package com.jalveren.fyplatform;

import android.app.Application;

public class BaseApp extends Application {
}
