/*
 * Holds the theme configuration and tints view backgrounds with its color when the theme is
 * enabled. loadConfig fetches on an "Unicorn-HTTP" worker and stores a non-null result on the main
 * thread. Until then getConfig returns a default ThemeConfig, and a fetch that returns null keeps
 * the config already held.
 */
package com.qiyukf.unicorn.theme;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.qiyukf.unicorn.http.UnicornApi;
import com.qiyukf.unicorn.model.ThemeConfig;
import com.qiyukf.unicorn.task.BackgroundTask;

public final class ThemeManager {
    private static ThemeManager instance = null;
    ThemeConfig config;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public final void applyTint(View view) {
        // Nothing is tinted when the theme is off or the view has no background.
        if (isEnabled() && view.getBackground() != null) {
            // SRC_IN paints the theme color over the drawable's opaque pixels, and parseColor
            // throws IllegalArgumentException for a color string it cannot parse.
            view.getBackground().setColorFilter(Color.parseColor(getInstance().getConfig().getColor()), PorterDuff.Mode.SRC_IN);
        }
    }

    public final void loadConfig() {
        new BackgroundTask("Unicorn-HTTP") {
            @Override
            protected final Object doInBackground() {
                return UnicornApi.fetchThemeConfig();
            }

            @Override
            protected final void onResult(Object result) {
                ThemeConfig config = (ThemeConfig) result;
                if (config != null) {
                    ThemeManager.this.config = config;
                }
            }
        }.execute();
    }

    public final ThemeConfig getConfig() {
        if (this.config == null) {
            this.config = new ThemeConfig();
        }
        return this.config;
    }

    public final boolean isEnabled() {
        // Only status 1 enables the theme.
        return getConfig().getStatus() == 1;
    }
}
