/*
 * Stand-in: the customer-service SDK's options (see Unicorn).
 */
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
}
