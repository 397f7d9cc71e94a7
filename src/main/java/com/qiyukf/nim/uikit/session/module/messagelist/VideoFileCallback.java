/*
 * When a video file is ready, reads its duration and dimensions from a player that the manager
 * supplies. It then builds a Ysf video message for the current session and sends it through the
 * message list panel.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.media.MediaPlayer;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

final class VideoFileCallback implements com.qiyukf.nim.uikit.session.helper.VideoHelper.Callback {
    final SessionMessageManager manager;

    VideoFileCallback(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onVideoFileReady(File file) {
        // If the manager returns no player, duration, width and height all fall back to 0, and the
        // message is still built and sent.
        MediaPlayer preparedPlayer = manager.getVideoPlayer(file);
        long duration = preparedPlayer == null ? 0 : preparedPlayer.getDuration();
        int videoHeight = preparedPlayer == null ? 0 : preparedPlayer.getVideoHeight();
        int videoWidth = preparedPlayer == null ? 0 : preparedPlayer.getVideoWidth();
        // Width is passed before height here, the reverse of the order in which the two values
        // were read above.
        IMMessage createVideoMessage = MessageBuilder.createVideoMessage(this.manager.session.sessionId, SessionTypeEnum.Ysf, file, duration, videoWidth, videoHeight, file.getName());
        this.manager.session.messageListPanel.sendMessage(createVideoMessage, false);
    }
}
