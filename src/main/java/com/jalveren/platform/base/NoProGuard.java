package com.jalveren.platform.base;

/**
 * ProGuard白名单：不混淆标记接口
 */
public interface NoProGuard {
}
