/*
 * Dialog fragment for voice notes around one file path, mPath, in the app cache directory. Callers
 * create it with newInstance, may call setRecId to open an existing attachment, and set both
 * buttons before it is shown, since onCreateDialog wires them directly. Without an attachment,
 * recording starts at once into the tag's .m4a file. With one, its Data is written to a cache file
 * and played, and the record button then records over that same file. stopAndRelease frees
 * recorder and player before every new recording and on dismiss.
 */
package de.selvolin.android.baumkontrolle.ui.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.media.ImageData;
import de.selvolin.android.baumkontrolle.dao.media.MediaDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Records audio into a file named for the tree's tag. With setRecId it plays that attachment
 * first, and a new recording replaces its file. The buttons hand the file's path to their
 * listeners.
 */
public class RecordDialog extends DialogFragment {

    public interface ClickListener {
        /**
         * Receives the path of the file that was recorded or played, and the attachment given to
         * setRecId, which is null for a new recording.
         */
        void OnClickListener(String path, ImageData imageData);
    }

    private ImageData mImageData;
    private String mPositiveText, mNegativeText, mPath;
    private ClickListener mPositive, mNegative;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private Button mRecordButton;

    public static RecordDialog newInstance(String title, String tag) {
        RecordDialog dialog = new RecordDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("tag", tag);
        dialog.setArguments(args);
        return dialog;
    }

    public void setRecId(ImageData imageData) {
        mImageData = imageData;
    }

    public void setPositiveButton(String text, ClickListener listener) {
        mPositiveText = text;
        mPositive = listener;
    }

    public void setNegativeButton(String text, ClickListener listener) {
        mNegativeText = text;
        mNegative = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.record_dialog, null);
        mRecordButton = view.findViewById(R.id.record_dialog_record);
        mRecordButton.setOnClickListener(v -> {
            // The single button toggles: stop while recording, otherwise start a new recording
            // that overwrites mPath.
            if (mRecorder != null) {
                stopAndRelease();
            } else {
                startRecording();
            }
        });
        File dir = requireContext().getCacheDir();
        if (mImageData == null) {
            // mPath must be set before startRecording, which passes it to setOutputFile.
            mPath = new File(dir, requireArguments().getString("tag") + ".m4a").getPath();
            startRecording();
        } else {
            play(dir);
        }
        // The button lambdas read mPath and mImageData at click time, so they report the path of
        // the last recording or played file.
        return new AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString("title")).setView(view)
                .setPositiveButton(mPositiveText, (d, w) -> mPositive.OnClickListener(mPath, mImageData))
                .setNegativeButton(mNegativeText, (d, w) -> mNegative.OnClickListener(mPath, mImageData)).create();
    }

    /** Writes the attachment's Data to a file named after it and plays that file. */
    private void play(File dir) {
        File file = new File(dir, mImageData.getName() + "." + mImageData.getFeature().getString("Extension"));
        // The path is also stored on the ImageData, so the caller can reach the file through it.
        mPath = mImageData.mPath = file.getPath();
        try {
            // Any failure while writing or playing is only logged; mPath stays set, so a later
            // recording still goes to this file.
            Files.write(file.toPath(), MediaDao.readData(requireContext(), mImageData.getID()));
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mPath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        // Frees any running recorder or player first, so playback stops and only one recorder
        // writes the file.
        stopAndRelease();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecordButton.setText(R.string.media_record_stop);
    }

    /** Stops and frees the recorder and the player. */
    public void stopAndRelease() {
        if (mRecorder != null) {
            try {
                // stop throws when no data was recorded; release still follows, so the recorder is
                // always freed.
                mRecorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Null before onCreateDialog has inflated the view.
        if (mRecordButton != null) {
            mRecordButton.setText(R.string.media_record_start);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Frees microphone and player however the dialog is closed.
        stopAndRelease();
        super.onDismiss(dialog);
    }
}
