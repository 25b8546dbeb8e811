/*
 * Receives system broadcasts and routes each by its action: incoming SMS, media-button key events,
 * and Bluetooth ACL disconnects or audio-becoming-noisy events. For SMS, it joins the bodies of
 * every PDU into one string and, when that text contains a fixed marker, keeps only its digits and
 * hands them to KeyLogin.inputAuthNumber. For media keys and disconnects, it acts on each player
 * screen whose static context field is non-null, so one event can drive several open players in
 * turn. Play/pause toggling and chapter skipping reuse each player's own onClick handler with the
 * matching button view, while pause and play call the players' dedicated methods.
 */
package com.sybetra.siloarmPh.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.notConnect.DownFilePlayer;
import com.sybetra.siloarmPh.player.LivePlayer;
import com.sybetra.siloarmPh.player.MiniRecPlayer;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.player.SingPlayer;
import com.sybetra.siloarmPh.player.VboardPlayer;
import com.sybetra.siloarmPh.user.KeyLogin;

/**
 * SMS와 미디어 이벤트 수신을 위한 작업
 */
public class BroadCast extends BroadcastReceiver {
    /**
     * A public no-argument constructor lets the Android framework create the receiver by
     * reflection.
     */
    public BroadCast() {
    }
    
    /**
     * Dispatches on the intent action; actions matching none of the three branches are only
     * logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action= intent.getAction();
        // Every received action is logged at error level under the tag "BroadCast" before any
        // branch runs.
        Log.e("BroadCast", "ok" + action);
        
        // Calling equals on the literal keeps a null action from throwing; it just falls through
        // to the next checks.
        if("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            SmsMessage[] messages;
            
            //SMS 메시지를 파싱합니다.
            StringBuilder stringBuilder = new StringBuilder();
            // When the intent carries no extras, the SMS branch does nothing.
            Bundle bundle = intent.getExtras();

            //SMS 수신시
            if (bundle != null) {
                // "pdus" holds one byte array per message segment, so a long SMS arrives as
                // several entries.
                Object[] smsExtra = (Object[]) bundle.get("pdus");

                // The array has one slot per PDU and is filled in index order, so the bodies are
                // joined in the order the segments were delivered.
                messages = new SmsMessage[smsExtra.length];
        
                for (int i = 0; i < smsExtra.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[])smsExtra[i]);
                }
                // Joining all segments lets a number that was split across two parts still be read
                // as one string.
                for(SmsMessage message : messages) {
                    stringBuilder.append(message.getMessageBody());
                }
                
                // 문자열 형변환 후 실로암 문자가 맞는지 확인합니다.
                String info = stringBuilder.toString();
                // Only bodies containing this fixed marker text are treated as authentication
                // messages; any other SMS is ignored.
                if (info.contains("\uc2e4\ub85c\uc554\ud3ec\ub124")) {
                    // 문자 메시지에서 숫자만 뽑습니다.
                    String infoMsg = info.replaceAll("[^0-9]", "");

                    // infoMsg keeps every digit of the whole body in order, so for a body like
                    // "code 12-34, call 5" it becomes "12345"; any other numbers in the text are
                    // merged into the result.
                    Log.d("SMS INFO", info);
                    Log.d("SMS INFO MSG", infoMsg);

                    //로그인창의 인증번호 확인란에 인증번호 삽입
                    if (infoMsg != null) {
                        // The digit string goes to a static method on the login screen, which
                        // fills in the authentication field.
                        KeyLogin.inputAuthNumber(infoMsg);
                    }
                }
            }
        }
        //미디어 이벤트에 관한 처리
        else if(Intent.ACTION_MEDIA_BUTTON.equals(action)){
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-up half of a press is handled, so one button press triggers one action
            // rather than two.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Key codes other than the six cases below are ignored.
                switch (event.getKeyCode()) {
                    // Toggling is done by simulating a tap on each open player's start button, so
                    // the player's own click logic decides whether to play or pause.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (RecPlayer.mContext != null) {
                            RecPlayer recPlayer = (RecPlayer)RecPlayer.mContext;
                            recPlayer.onClick(recPlayer.findViewById(R.id.startBtn));
                        }
                        if (DownFilePlayer.mContext != null) {
                            DownFilePlayer downPlayer = (DownFilePlayer)DownFilePlayer.mContext;
                            downPlayer.onClick(downPlayer.findViewById(R.id.startBtn));
                        }
                        if (MiniRecPlayer.mContext != null) {
                            MiniRecPlayer miniPlayer = (MiniRecPlayer)MiniRecPlayer.mContext;
                            miniPlayer.onClick(miniPlayer.findViewById(R.id.startBtn));
                        }
                        if (VboardPlayer.context != null) {
                            VboardPlayer vboardplayer = (VboardPlayer)VboardPlayer.context;
                            vboardplayer.onClick(vboardplayer.findViewById(R.id.startBtn));
                        }
                        if (LivePlayer.context != null) {
                            LivePlayer livePlayer = (LivePlayer)LivePlayer.context;
                            // The live player uses its own start-button id rather than the shared
                            // startBtn.
                            livePlayer.onClick(livePlayer.findViewById(R.id.live_startBtn));
                        }
                        if (SingPlayer.context != null) {
                            SingPlayer singPlayer = (SingPlayer)SingPlayer.context;
                            singPlayer.onClick(singPlayer.findViewById(R.id.startBtn));
                        }
                        break;
                    // Each player pauses through its own method; RecPlayer and MiniRecPlayer take
                    // false, and LivePlayer and SingPlayer receive false as their play flag.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer) RecPlayer.mContext; recPlayer.setMediaPause(false); }
                        if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer) DownFilePlayer.mContext; downPlayer.setMediaPause(); }
                        if (MiniRecPlayer.mContext != null) { MiniRecPlayer miniPlayer = (MiniRecPlayer) MiniRecPlayer.mContext; miniPlayer.setMediaPause(false); }
                        if (VboardPlayer.context != null) { VboardPlayer vboardplayer = (VboardPlayer) VboardPlayer.context; vboardplayer.setMediaPause();}
                        if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; livePlayer.livePlayer(livePlayer.mAudioPlayer.mp, false); }
                        if (SingPlayer.context != null) { SingPlayer singPlayer = (SingPlayer)SingPlayer.context;singPlayer.audioPlay(singPlayer.mAudioPlayer, false);}

                        break;
                    // Mirrors the pause case, passing true where a flag is taken so playback
                    // resumes.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer) RecPlayer.mContext; recPlayer.setMediaPlay(true); }
                        if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer) DownFilePlayer.mContext; downPlayer.setMediaPlay(); }
                        if (MiniRecPlayer.mContext != null) { MiniRecPlayer miniPlayer = (MiniRecPlayer) MiniRecPlayer.mContext; miniPlayer.setMediaPlay(true); }
                        if (VboardPlayer.context != null) { VboardPlayer vboardplayer = (VboardPlayer) VboardPlayer.context; vboardplayer.setMediaPlay();}
                        if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; livePlayer.livePlayer(livePlayer.mAudioPlayer.mp, true); }
                        if (SingPlayer.context != null) { SingPlayer singPlayer = (SingPlayer)SingPlayer.context;singPlayer.audioPlay(singPlayer.mAudioPlayer, true);}
                        break;
                    // Stop is handled exactly like pause, so players stay paused rather than being
                    // reset.
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer) RecPlayer.mContext; recPlayer.setMediaPause(false); }
                        if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer) DownFilePlayer.mContext; downPlayer.setMediaPause(); }
                        if (MiniRecPlayer.mContext != null) { MiniRecPlayer miniPlayer = (MiniRecPlayer) MiniRecPlayer.mContext; miniPlayer.setMediaPause(false); }
                        if (VboardPlayer.context != null) { VboardPlayer vboardplayer = (VboardPlayer) VboardPlayer.context; vboardplayer.setMediaPause();}
                        if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; livePlayer.livePlayer(livePlayer.mAudioPlayer.mp, false); }
                        if (SingPlayer.context != null) { SingPlayer singPlayer = (SingPlayer)SingPlayer.context;singPlayer.audioPlay(singPlayer.mAudioPlayer, false);}
                        break;
                    // Only RecPlayer, DownFilePlayer and LivePlayer react to next; the other three
                    // players ignore it.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer)RecPlayer.mContext; recPlayer.onClick(recPlayer.findViewById(R.id.nextChp));}
                        if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer)DownFilePlayer.mContext; downPlayer.onClick(downPlayer.findViewById(R.id.nextChp));}
                        if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; livePlayer.onClick(livePlayer.findViewById(R.id.live_chapterNextBtn));}
                        break;
                    // Previous reaches the same three players as next, each through its own
                    // back-chapter button.
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer)RecPlayer.mContext; recPlayer.onClick(recPlayer.findViewById(R.id.prevChp));}
                        if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer)DownFilePlayer.mContext; downPlayer.onClick(downPlayer.findViewById(R.id.prevChp));}
                        if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; livePlayer.onClick(livePlayer.findViewById(R.id.live_chapterBackBtn));}
                        break;
                }
            }
        }
        // Bluetooth disconnect or audio becoming noisy: pause playback
        else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Losing a Bluetooth link or the audio route becoming noisy pauses every open player
            // with the same calls as the media pause key, so sound does not continue through the
            // phone speaker.
            if (RecPlayer.mContext != null) { RecPlayer recPlayer = (RecPlayer) RecPlayer.mContext; recPlayer.setMediaPause(false); }
            if (DownFilePlayer.mContext != null) { DownFilePlayer downPlayer = (DownFilePlayer) DownFilePlayer.mContext; downPlayer.setMediaPause(); }
            if (MiniRecPlayer.mContext != null) { MiniRecPlayer miniPlayer = (MiniRecPlayer) MiniRecPlayer.mContext; miniPlayer.setMediaPause(false); }
            if (VboardPlayer.context != null) { VboardPlayer vboardplayer = (VboardPlayer) VboardPlayer.context; vboardplayer.setMediaPause();}
            // Unlike the media-key branches, the live player is paused here only when its media
            // player object is non-null.
            if (LivePlayer.context != null) { LivePlayer livePlayer = (LivePlayer)LivePlayer.context; if(livePlayer.mAudioPlayer.mp != null) livePlayer.livePlayer(livePlayer.mAudioPlayer.mp, false); }
            if (SingPlayer.context != null) { SingPlayer singPlayer = (SingPlayer)SingPlayer.context;singPlayer.audioPlay(singPlayer.mAudioPlayer, false);}
        }
    }
}
