/*
 * Editor for text notes kept as D_Attachment rows whose Data holds UTF-8 bytes. onCreate loads the
 * existing text when an attachment Guid is given. save either updates that row's Data and
 * LastChange, or inserts a new row for the tree with a fresh Guid. It then returns RESULT_OK and
 * closes.
 */
package de.selvolin.android.baumkontrolle.ui.media;

import android.content.ContentValues;
import android.os.Bundle;
import android.widget.EditText;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.media.MediaDao;
import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Edits the text of the attachment INTENT_EXTRA_ATTACHMENT_ID, or writes a new text attachment of
 * the tree INTENT_EXTRA_TREE_ID when that extra is missing.
 */
public class TextAttachmentEditor extends BackPressAnimationActivity {

    private String mAttachmentId;
    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_attachment_editor);
        setTitle(getString(R.string.media_viewer_title, getIntent().getStringExtra("INTENT_EXTRA_TREE_NUMBER"),
                getIntent().getStringExtra("INTENT_EXTRA_ARBO_TAG")));
        mText = findViewById(R.id.text_attachment_text);
        mAttachmentId = getIntent().getStringExtra("INTENT_EXTRA_ATTACHMENT_ID");
        if (mAttachmentId != null) {
            byte[] data = MediaDao.readData(this, mAttachmentId);
            // With no stored Data the field starts empty.
            if (data != null) {
                mText.setText(new String(data, StandardCharsets.UTF_8));
            }
        }
        findViewById(R.id.text_attachment_save).setOnClickListener(v -> save());
    }

    private void save() {
        ContentValues cv = new ContentValues();
        // Encoded as UTF-8, matching how onCreate decodes the bytes.
        cv.put("Data", mText.getText().toString().getBytes(StandardCharsets.UTF_8));
        cv.put("LastChange", DataProvider.getCurDBTime());
        if (mAttachmentId != null) {
            getContentResolver().update(LocalFeatureProvider.tableUri("D_Attachment"), cv, "Guid = ?", new String[]{mAttachmentId});
        } else {
            // A new row needs its own Guid and the owning tree's Guid; the fixed codes below are
            // written as given for every new text attachment.
            cv.put("Guid", UUID.randomUUID().toString());
            cv.put("InventoryItemGuid", getIntent().getStringExtra("INTENT_EXTRA_TREE_ID"));
            cv.put("RecordState", 0);
            cv.put("Type", 2);
            cv.put("DataType", 8);
            cv.put("Extension", "txt");
            // The name is the tag plus the current time to the second, so two notes saved within
            // the same second get the same name.
            cv.put("Name", getIntent().getStringExtra("INTENT_EXTRA_ARBO_TAG") + "-"
                    + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
            getContentResolver().insert(LocalFeatureProvider.tableUri("D_Attachment"), cv);
        }
        setResult(RESULT_OK);
        finish();
    }
}
