/*
 * Stand-in: the customer-service SDK's notification settings (see Unicorn); the defaults are kept.
 */
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
