/*
 * Plays short sound effects through a one-stream SoundPool, and background music and a spin sound
 * through two MediaPlayers, behind a lazily created singleton. Effects are keyed by raw resource
 * id: load stores the pool's sample id, and play uses it and records the stream id so that stop
 * can halt it. Two static mute flags are read from UserPref at construction and written back when
 * toggled. One gates effects and the spin sound, and the other gates background music.
 */
package com.obretor.bigwheelcasino.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.obretor.bigwheelcasino.R;

import java.util.HashMap;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    private static final String TAG = SoundManager.class.getSimpleName();

    private static SoundManager _instance = null;
    /**
     * With one stream allowed, starting a new effect can cut off one that is still playing.
     */
    private static final int MAX_STREAMS = 1;
    private static final float LEFT_VOLUME = 1.0f;
    private static final float RIGHT_VOLUME = 1.0f;
    private static final int STREAM_PRIORITY = 1;
    /**
     * Every play call passes 0 here, so each effect plays once.
     */
    private static final int LOOP_MODE = 0;
    private static final int MODE_LOOP_FOREVER = -1;
    private static final int MODE_NO_LOOP = 0;
    private static final float PLAYBACK_RATE = 1.0f;

    /**
     * Maps resource id to sample id; having a key counts as loaded, even before SoundPool has
     * finished decoding the sound.
     */
    private HashMap<Integer, Integer> _soundMap = new HashMap<>();
    /**
     * Maps sample id to the stream id of its latest play; each play overwrites it, so stop only
     * reaches the most recent stream.
     */
    private HashMap<Integer, Integer> _streamIdMap = new HashMap<>();
    private SoundPool _soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayerSpin;

    private static boolean sIsMuted;
    private static boolean sIsMutedMusic;

    public enum Sound {
        WON(R.raw.applause),
        ADD_COIN(R.raw.add_chips),
        LOSE(R.raw.lose),
        TAP(R.raw.pop),
        CLICK(R.raw.click),
        BET(R.raw.bet_top),
        BET_BULK(R.raw.bet_wood),
        No_MORE(R.raw.nomore);

        int resourceId;

        private Sound(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    private SoundManager() {
        sIsMuted = !UserPref.getInstance().isSoundOn();
        sIsMutedMusic = !UserPref.getInstance().isMusicOn();
        _soundPool.setOnLoadCompleteListener(this);
    }

    public void loadAllSounds(Context ctx) {
        for (Sound sound : Sound.values()) {
            load(ctx, sound.resourceId);
        }
    }

    public void unloadAllSounds() {
        for (Sound sound : Sound.values()) {
            unload(sound.resourceId);
        }
    }

    public static SoundManager getInstance() {
        if (_instance == null) {
            // The constructor reads UserPref, so UserPref must be usable by the first call.
            _instance = new SoundManager();
        }
        return _instance;
    }

    private void load(Context ctx, int resourceId) {
        if (!isSoundLoaded(resourceId)) {
            // The map is checked first, so a sound is loaded only once however often it is
            // requested.
            int soundId = _soundPool.load(ctx, resourceId, 1);
            _soundMap.put(resourceId, soundId);
        }
    }

    public void load(Context ctx, Sound sound) {
        if (!isSoundLoaded(sound.resourceId)) {
            _soundMap.put(sound.resourceId, _soundPool.load(ctx, sound.resourceId, 1));
        }
    }

    public boolean isSoundLoaded(int resourceId) {
        return _soundMap.containsKey(resourceId);
    }

    public void unload(int resourceId) {
        if (_soundMap.containsKey(resourceId)) {
            int soundId = _soundMap.remove(resourceId);
            _soundPool.unload(soundId);
        } else {
            // Only a warning is logged; unloading an unknown id changes nothing.
            Log.w(TAG, "sound: " + resourceId + " is not loaded!");
        }
    }

    public void play(Context ctx, Sound sound, float fVolume) {
        if (sIsMuted) return;

        if (isSoundLoaded(sound.resourceId)) {
            // fVolume scales both channels; for example, 0.5 gives 0.5 left and 0.5 right, inside
            // SoundPool's 0 to 1 range.
            int streamId = _soundPool.play(_soundMap.get(sound.resourceId),
                    LEFT_VOLUME * fVolume,
                    RIGHT_VOLUME * fVolume,
                    STREAM_PRIORITY,
                    LOOP_MODE,
                    PLAYBACK_RATE);

            _streamIdMap.put(_soundMap.get(sound.resourceId), streamId);
        } else {
            // A sound that is not loaded is loaded now but not played, so its first request is
            // silent.
            load(ctx, sound.resourceId);
        }
    }

    public void play(Context ctx, Sound sound) {
        if (sIsMuted) return;

        if (isSoundLoaded(sound.resourceId)) {
            int streamId = _soundPool.play(_soundMap.get(sound.resourceId),
                    LEFT_VOLUME,
                    RIGHT_VOLUME,
                    STREAM_PRIORITY,
                    LOOP_MODE,
                    PLAYBACK_RATE);

            _streamIdMap.put(_soundMap.get(sound.resourceId), streamId);
        } else {
            load(ctx, sound.resourceId);
        }
    }

    public void stop(Sound sound) {
        if (_soundMap.containsKey(sound.resourceId)) {
            int soundId = _soundMap.get(sound.resourceId);
            // Does nothing if the sound was never loaded or never played.
            if (_streamIdMap.containsKey(soundId)) {
                _soundPool.stop(_streamIdMap.get(soundId));
            }
        }
    }

    public void toggleMute() {
        sIsMuted = !sIsMuted;

        // Saved as sound-on, which is the inverse of the mute flag.
        UserPref.getInstance().setSound(!sIsMuted);
    }

    public static boolean isMuted() {
        return sIsMuted;
    }

    public void toggleMusicMute(Context ctx) {
        sIsMutedMusic = !sIsMutedMusic;

        UserPref.getInstance().setMusic(!sIsMutedMusic);

        if (!sIsMutedMusic) {
            startMusic(ctx);
        } else {
            pauseMusic();
        }
    }

    public void loadSpinMusic(Context context) {
        if (mediaPlayerSpin == null) {
            mediaPlayerSpin = MediaPlayer.create(context, R.raw.spin_sound);
        }
    }

    public void startSpinWheel(Context context) {
        if (sIsMuted) return;

        if (mediaPlayerSpin == null) {
            mediaPlayerSpin = MediaPlayer.create(context, R.raw.spin_sound);
        }

        // Plays once at half volume from the start, so a spin that is already playing starts over.
        mediaPlayerSpin.setVolume(0.5f, 0.5f);
        mediaPlayerSpin.setLooping(false);
        mediaPlayerSpin.seekTo(0);
        mediaPlayerSpin.start();
    }

    public void stopSpinWheel() {
        if (mediaPlayerSpin != null) {
            // Lowers the volume to zero without stopping playback; resumeMusicGame sets it back to
            // half.
            mediaPlayerSpin.setVolume(0f, 0f);
        }
    }

    public void startMusic(Context context) {
        // An existing paused player resumes only when music is unmuted; otherwise a new player is
        // created that loops at half volume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) return;
        if (mediaPlayer != null) {
            if (!sIsMutedMusic) {
                mediaPlayer.start();
            }
            return;
        }

        mediaPlayer = MediaPlayer.create(context, R.raw.bg_music);
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.setLooping(true);

        if (!sIsMutedMusic) {
            mediaPlayer.start();
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        // Pausing also silences the spin sound, which resumeMusicGame turns back up; background
        // music comes back only through startMusic.
        if (mediaPlayerSpin != null) {
            mediaPlayerSpin.setVolume(0f, 0f);
        }
    }

    public void resumeMusicGame() {
        if (mediaPlayerSpin != null) {
            mediaPlayerSpin.setVolume(0.5f, 0.5f);
        }
    }

    public void destroyMusic() {
        // unload logs a warning for each sound that was never loaded.
        unloadAllSounds();

        try {
            // Each player is released in its own try, so a failure on one does not block the
            // other, and the null fields let later calls create fresh players.
            if (mediaPlayerSpin != null) {
                mediaPlayerSpin.reset();
                mediaPlayerSpin.release();
                mediaPlayerSpin = null;
            }
        } catch (Exception e) {
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }
}
