package com.jalveren.platform.util;

import java.security.SecureRandom;

/**
 * 随机昵称与密码（游客注册用）
 */
public class RandomUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String getNickName() {
        return "玩家" + (100000 + random.nextInt(900000));
    }

    public static String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
