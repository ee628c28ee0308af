package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;

import com.sc.en.bouddhism.OnelittleAngelApplication;

/**
 * One-stream SoundPool that fakes a completion callback by timing playback against the file's
 * duration.
 */
public class SoundClip extends SoundPool {

    private long duration;
    private String path;
    private int streamId;
    private int soundId;
    private Handler handler;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean playing = false;
    private boolean loaded = false;
    private long playStartTime;
    private final Runnable completionRunnable = new Runnable() {
        @Override
        public void run() {
            //When the duration is reached, we mark the playing as false and call the completion listener
            if(playing) {
                playing = false;
                // Played to its end, like a stop: the next play starts from the beginning.
                pausedPosition = 0;
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
            }
        }
    };
    private long pausedPosition = 0;

    private SoundClip(){
        // One stream at most, using the music stream.
        super(1, AudioManager.STREAM_MUSIC,0);
    }

    public static SoundClip create(Context context, String path){
        SoundClip soundClip = new SoundClip();
        soundClip.path = path;
        return soundClip;
    }

    private long readDuration(String filePath) {
        Uri uri = Uri.parse("file://" + filePath);
        // This player is never prepared, and is released at once.
        MediaPlayer unpreparedPlayer = new MediaPlayer();
        unpreparedPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        unpreparedPlayer.release();
        MediaPlayer player = MediaPlayer.create(
                OnelittleAngelApplication.instance.getApplicationContext(), uri);
        if (player != null) {
            // The duration is in milliseconds. If the player cannot be created, the previous
            // duration is kept.
            duration = player.getDuration();
            //Release the media player instance and reset other references
            player.release();
            player.setOnCompletionListener(null);
        }
        return duration;
    }

    private void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        loaded = true;
        startPlayback();

    }

    private void loadSound() {
        //We read the duration of the audio file to trigger the completion callback when the duration is reached
        duration = readDuration(path);
        //We set the loadComplete callback that will enable playing the stream when it is done loading
        soundId = super.load(path, 1);
        // The listener is set after load is called, so completion depends on load finishing
        // asynchronously.
        this.setOnLoadCompleteListener((soundPool, sampleId, status) -> SoundClip.this.onLoadComplete(soundPool, sampleId, status));
    }

    private void startPlayback(){
        if(loaded && !playing) {
            // A pausedPosition of zero means either a fresh start or a stop; otherwise the paused
            // stream is resumed.
            if(pausedPosition == 0) {
                //Whenever the position is 0, we start playback from the very beginning then assign a valid streamId
                //so to know the position for pause
                streamId = super.play(soundId, 1, 1, 1, 0, 1);
            } else {
                super.resume(streamId);
            }

            //When started or resumed, capture the start time for pause to calculate the elapsed time and record the
            //position of the stream so to know where to start playback from in case of a resume
            playStartTime = System.currentTimeMillis();
            handler = new Handler();
            // Delays for the remaining time. For example, 10000 ms total with 4000 ms paused posts
            // the callback after 6000 ms.
            handler.postDelayed(completionRunnable, duration - pausedPosition);
            playing = true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pausePlayback() {
        if(streamId > 0 && playing) { //A positive stream id means playback has been started; only a playing clip is paused
            //We get the elapsed time while the clip was playing and increment the pause position
            long pauseTime = System.currentTimeMillis();
            // The position is wall-clock elapsed time added up across each play and pause.
            pausedPosition = pausedPosition + (pauseTime - playStartTime);
            //We pause the stream.
            super.pause(streamId); //We pause playback
            if(handler != null) {
                handler.removeCallbacks(completionRunnable);
            }
            playing = false;
        }
    }

    /**
     * The first call loads the sound and playback starts once loading completes; later calls only
     * start or resume.
     */
    public void resumePlayback(){
        if(!loaded) {
            //Load the sound; playback starts once loading completes
            loadSound();
        } else {
            startPlayback();
        }

    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void stopPlayback(){
        if(streamId > 0) {
            //We set the playback position to 0 to instruct that when the sound is played next, it will be played from the very start
            pausedPosition = 0;
            super.stop(streamId);
            if (handler != null) {
                handler.removeCallbacks(completionRunnable);
            }
            playing = false;
        }

    }

}
