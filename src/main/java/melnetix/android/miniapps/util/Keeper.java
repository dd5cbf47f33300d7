/*
 * Keeps state across screens in static fields: the music player's MediaPlayer, current AudioModel,
 * counter, shuffle and background flags and played-songs list, the flashlight's Camera, the
 * timer's countdown and its hour, minute and second, and a stopwatch. Because every field is
 * static, the state outlives the objects that set it, until the delete methods clear it. The
 * stopwatch runs on a Handler: startBackgroundThread sets startTime and starts the startTimer
 * runnable, which rewrites elapsedTime every 50 ms.
 */
package melnetix.android.miniapps.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.ArrayList;

import melnetix.android.miniapps.apps.Timer;
import melnetix.android.miniapps.model.AudioModel;

public class Keeper {

    private static MediaPlayer mediaPlayer;
    private static Camera camera;
    private static AudioModel model;
    private static int counter;
    private static boolean random;
    private static boolean playInBackground;
    private static ArrayList<AudioModel> playedSongs;

    //Handler that keeps updating the elapsed time
    private static Handler mHandler;
    /**
     * Wall-clock origin of the stopwatch in milliseconds, chosen so that now minus startTime
     * equals the elapsed time.
     */
    public static long startTime;
    public static long elapsedTime;
    private static int timerhour,timerminute,timersecond;
    private static Timer.Countdown mCountdown;

    public static void saveMediaPlayer(MediaPlayer player) {
        mediaPlayer=player;
    }

    public static void saveAudioModel(AudioModel pmodel) {
        model=pmodel;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static AudioModel getAudioModel() {
        return model;
    }

    public static Camera getCamera() {
        return camera;
    }

    public static void saveCamera(Camera camera) {
        Keeper.camera=camera;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int pCounter) {
        counter = pCounter;
    }

    public static boolean isPlayInBackground() {
        return playInBackground;
    }

    public static void setPlayInBackground(boolean pplayInBackground) {
        playInBackground=pplayInBackground;
    }

    public static boolean isRandom() {
        return random;
    }

    public static void setRandom(boolean prandom) {
        random=prandom;
    }

    /**
     * Resets the music-player references and flags but leaves playInBackground and playedSongs as
     * they are; it only drops the reference and does not stop or release the player.
     */
    public static void deleteMp3Player() {
        saveAudioModel(null);
        setCounter(0);
        saveMediaPlayer(null);
        setRandom(false);
    }

    /**
     * Drops the reference only and does not release the camera.
     */
    public static void deleteCamera() {
        saveCamera(null);
    }

    /**
     * Timer and stopwatch fields are left untouched.
     */
    public static void deleteAll() {
        deleteMp3Player();
        deleteCamera();
    }

    /**
     * Example: called with pElapsedTime 5000 at wall time T, it sets startTime to T-5000, so the
     * first tick yields about 5000 and the count grows from there. The handler is created on the
     * first calling thread, which needs a Looper.
     */
    public static void startBackgroundThread(Context context, long pElapsedTime) {
        // One handler for every call, so removeCallbacks drops the loop an earlier call started.
        if (mHandler == null)
            mHandler = new Handler();
        elapsedTime = pElapsedTime;
        startTime=System.currentTimeMillis() - elapsedTime;
        //Restart the elapsed time runnable
        mHandler.removeCallbacks(startTimer);
        // A delay of 0 runs the first tick as soon as the looper reaches it.
        mHandler.postDelayed(startTimer, 0);

    }

    /**
     * Reposts itself every 50 ms, so elapsedTime lags real time by at most about one period.
     * Within this class the loop stops only through the removeCallbacks in startBackgroundThread,
     * which then starts it again.
     */
    static public Runnable startTimer = new Runnable() {
        public void run() {
            elapsedTime = System.currentTimeMillis() - startTime;
            mHandler.postDelayed(this, 50);
        }

    };

    public static ArrayList<AudioModel> getPlayedSongs() {
        return playedSongs;
    }

    public static void setPlayedSongs(ArrayList<AudioModel> pPlayedSongs) {
        playedSongs=pPlayedSongs;
    }

    public static Timer.Countdown getCountdown() {
        return mCountdown;
    }

    public static void setCountdown(Timer.Countdown countdown) {
        mCountdown=countdown;
    }

    public static int getTimerhour() {
        return timerhour;
    }

    public static void setTimerhour(int ptimerhour) {
        timerhour=ptimerhour;
    }

    public static int getTimerminute() {
        return timerminute;
    }

    public static void setTimerminute(int ptimerminute) {
        timerminute=ptimerminute;
    }

    public static int getTimersecond() {
        return timersecond;
    }

    public static void setTimersecond(int ptimersecond) {
        timersecond=ptimersecond;
    }
}
