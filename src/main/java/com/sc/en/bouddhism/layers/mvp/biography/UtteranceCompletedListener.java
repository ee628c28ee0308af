/*
 * Chains spoken sentences into audio playback for the biography screen. Each finished
 * text-to-speech utterance, named like "wpta_3", is loaded as a SoundClip from audioDirectory into
 * the activity's static clip map, and a clip that arrives while no other is held starts at once.
 * When a clip finishes, advancePlayback starts the next sentence's clip if it is already loaded,
 * then releases the finished clip and deletes its file. After the last sentence, every clip and
 * mp3 file is removed and the speech engine is shut down.
 */
package com.sc.en.bouddhism.layers.mvp.biography;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import app.audio.SoundClip;

import java.io.File;

class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

    final BiographyActivity biographyActivity;

    UtteranceCompletedListener(BiographyActivity activity) {
        biographyActivity = activity;
    }

    private void advancePlayback(String[] details, String utteranceId, MediaPlayer player) {
        biographyActivity.isPlaying = true;
        biographyActivity.isPaused = false;
        BiographyActivity.isStopped = false;

        // details[1] is the sentence index taken from the id, so "wpta_3" gives 3; an id without a
        // numeric second part makes parseInt throw.
        int i = Integer.parseInt(details[1]);

        // Every sentence except the last takes this branch: with five sentences, indexes 0 to 3
        // advance and index 4 runs the cleanup below.
        if (i < biographyActivity.sentences.size() - 1) {

            // If the next clip is not loaded yet, nothing plays and currentUtteranceId keeps the
            // finished id. Removing the finished clip can then leave the map empty, so the size
            // check in onUtteranceCompleted starts the next clip when it arrives.
            if (BiographyActivity.soundClips != null &&
               (BiographyActivity.soundClips.get("wpta_" + (i + 1)) != null)) {
                BiographyActivity.soundClips.get("wpta_" + (i + 1)).resumePlayback();
                i = i + 1;
            }

            biographyActivity.isPlaying = true;
            biographyActivity.isPaused = false;
            BiographyActivity.isStopped = false;
            BiographyActivity.currentUtteranceId = "wpta_" + i;

            if (BiographyActivity.soundClips != null &&
               (BiographyActivity.soundClips.get(utteranceId) != null))
                BiographyActivity.soundClips.get(utteranceId).release();

            if (BiographyActivity.soundClips != null &&
               (BiographyActivity.soundClips.get(utteranceId) != null))
                BiographyActivity.soundClips.get(utteranceId).setOnCompletionListener(null);

            if (BiographyActivity.soundClips != null &&
               (BiographyActivity.soundClips.get(utteranceId) != null))
                BiographyActivity.soundClips.remove(utteranceId);

            // Deletes the finished clip's file.
            File audio = new File(biographyActivity.audioDirectory
                    + utteranceId + ".mp3");

            if (audio.exists())
                audio.delete();

        } else {
            // Last sentence done: every clip is released and its listener dropped before the map
            // and the leftover files are cleared.
            if (BiographyActivity.soundClips != null) {
                for (SoundClip clip : BiographyActivity.soundClips.values()) {
                    clip.release();
                    clip.setOnCompletionListener(null);
                }
                BiographyActivity.soundClips.clear();

                // audioDirectory is getFilesDir, so this deletes the clips left.
                for (File file : biographyActivity.getFilesDir().listFiles())
                    if (file.getName().contains(".mp3"))
                        file.delete();
            }

            biographyActivity.sentences = null;
            biographyActivity.isPlaying = false;
            biographyActivity.isPaused = false;
            BiographyActivity.isStopped = false;

            if (BiographyActivity.textToSpeech != null) {
                BiographyActivity.textToSpeech.stop();
                BiographyActivity.textToSpeech.shutdown();

                // setOnUtteranceProgressListener exists only from this API level, so older devices
                // clear just the completion listener.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    BiographyActivity.textToSpeech.setOnUtteranceProgressListener(null);
                    BiographyActivity.textToSpeech.setOnUtteranceCompletedListener(null);
                } else
                    BiographyActivity.textToSpeech.setOnUtteranceCompletedListener(null);

                BiographyActivity.textToSpeech = null;
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId)  {
        final String[] details = utteranceId.split("_");

        // Text to speech calls this on its own thread: the clips and flags are changed on the main
        // thread, as the clips' completions are.
        biographyActivity.runOnUiThread(() -> {
            BiographyActivity.soundClips.put(utteranceId,
                    SoundClip.create(
                        biographyActivity.getApplicationContext(),
                        biographyActivity.audioDirectory
                                + utteranceId
                                + ".mp3"));

            biographyActivity.utteranceIds.add(utteranceId);

            BiographyActivity.soundClips.get(utteranceId).setOnCompletionListener(player ->
                    advancePlayback(details, utteranceId, player));

            // Only a clip that arrives while the map holds no other starts here; later clips wait
            // for the completion chain in advancePlayback.
            if (BiographyActivity.soundClips.size() == 1) {
                BiographyActivity.soundClips.valueAt(0).resumePlayback();

                BiographyActivity.currentUtteranceId = utteranceId;

                biographyActivity.isPlaying = true;
                biographyActivity.isPaused = false;
                BiographyActivity.isStopped = false;
            }
        });
    }
}
