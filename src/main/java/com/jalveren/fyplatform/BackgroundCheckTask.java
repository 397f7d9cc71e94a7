/*
 * Polls from a worker thread: it sleeps five seconds, then asks the service to check the
 * foreground state unless the running flag was cleared meanwhile. An interrupt during the sleep
 * ends the loop.
 */
package com.jalveren.fyplatform;

/**
 * 服务运行期间每 5 秒检查一次前后台
 */
class BackgroundCheckTask implements Runnable {

    private static final int checkIntervalMs = 5 * 1000;

    private final CheckBackgroundService service;

    BackgroundCheckTask(CheckBackgroundService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            try {
                Thread.sleep(checkIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
            if (service.running) {
                service.checkForegroundState();
            }
        }
    }
}
