/*
 * Stand-in: settings of the channel's single-player SDK (see DKPlatform).
 */
package com.duoku.platform.single;

public class DKPlatformSettings {

    public enum SdkMode {
        SDK_PAY
    }
}
