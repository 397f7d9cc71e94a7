package com.jalveren.platform.proguard;

/**
 * SDK交付 禁止混淆
 */

public interface NotProguard {

}
