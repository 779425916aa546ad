/*
 * Lists a tree's attachments (pictures, audio, text) on a tree detail page and lets the user add,
 * open, select and delete them. loadImages reads the tree's inline rows from the D_Attachment
 * provider table into the adapter, and each add, edit or delete path ends by calling it again. New
 * media come from the host CameraActivity (gallery or camera), a blank sketch that is inserted and
 * then opened in EditImageActivity, RecordDialog or an audio document picker whose bytes saveAudio
 * stores on a worker thread, or the text editor. onCreateView must run before setPageData, which
 * attaches and fills the adapter and list it creates.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.selvolin.android.Constants;
import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.media.ImageData;
import de.selvolin.android.baumkontrolle.adapter.tree.TreeDetailMediaAdapter;
import de.selvolin.android.baumkontrolle.dao.media.MediaDao;
import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.baumkontrolle.ui.helper.CameraActivity;
import de.selvolin.android.baumkontrolle.ui.helper.CommonListItemsBtnClickHandler;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.media.EditImageActivity;
import de.selvolin.android.baumkontrolle.ui.media.MediaViewerActivity;
import de.selvolin.android.baumkontrolle.ui.media.RecordDialog;
import de.selvolin.android.baumkontrolle.ui.media.TextAttachmentEditor;
import de.selvolin.android.baumkontrolle.util.PathUtil;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;
import de.selvolin.android.feature.provider.QueryData;
import de.selvolin.android.ui.GUISupport;
import de.selvolin.android.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TreeDetailMediaFragment extends TreeFragment implements CommonListItemsBtnClickHandler
{
	/**
	 * Created in onCreateView but attached to the list only in setPageData; each row's mChecked
	 * flag is the selection that the toolbar counter, edit and delete read.
	 */
	private TreeDetailMediaAdapter mAdapter;
	ListView mListView;
	ViewGroup mToolbar = null;
	/**
	 * Static, so the hint in tabSelected appears at most once per process, for every instance of
	 * this fragment.
	 */
	public static boolean sExternalFilesHintShown = false;
    /**
     * Holds the attachment to re-record while the RECORD_AUDIO permission request is open; null
     * means a new recording.
     */
    ImageData mRequestedImageData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated without attaching, and the view returned here becomes the
		// fragment's root.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tree_detail_media_page, container, false);
		mListView = rootView.findViewById(R.id.tree_detail_media_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				startImageViewer(position);
			}
		});
		// One listener serves every toolbar button and dispatches on the clicked view's id.
		mToolbar = GeneralUtils.inflateToolbar(rootView, R.id.tree_detail_media_top_toolbar, R.layout.tree_detail_media_toolbar_top, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The host activity must be a CameraActivity, otherwise this cast throws. The
				// picker and camera request codes are handed to it with the tree id.
				if (v.getId() == R.id.tree_detail_toolbar_media_action_gallery) {
					CameraActivity cameraActivity = (CameraActivity) getActivity();
					cameraActivity.startPicturePicker(REQUEST_CODE_PICKIMAGE, mTreeFeature.getID());
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_camera) {
					CameraActivity cameraActivity = (CameraActivity) getActivity();
					cameraActivity.startCamera(REQUEST_CODE_TAKEIMAGE, mTreeFeature.getID());
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_list_select) {
					toggleSelection();
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_edit) {
					startImageViewer(mAdapter.getFirstSelectedPosition());
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_delete) {
					// REQUEST_CODE_DELETE is matched again in processDeleteWarning.
					showDeleteWarning(REQUEST_CODE_DELETE, mAdapter.getSelectedFeatureCount());
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_record) {
					recordAudio(null);
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_audiogallery) {
					startAudioPicker();
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_skizze) {
					startSkizze();
				} else if (v.getId() == R.id.tree_detail_toolbar_media_action_speechtotext) {
					startTextAttachment(null);
				}
			}

		});
		// Every add and delete button starts invisible; only select and edit keep their layout
		// visibility here.
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_audiogallery).setVisibility(View.INVISIBLE);
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_record).setVisibility(View.INVISIBLE);
        mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_delete).setVisibility(View.INVISIBLE);
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_gallery).setVisibility(View.INVISIBLE);
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_camera).setVisibility(View.INVISIBLE);
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_skizze).setVisibility(View.INVISIBLE);
		mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_speechtotext).setVisibility(View.INVISIBLE);

		mAdapter = new TreeDetailMediaAdapter(getContext(), R.layout.tree_detail_media_list_item, this);
		return rootView;
	}

	/**
	 * A null imageData opens the editor for a new text attachment; otherwise the attachment id is
	 * passed so the editor loads that record. A RESULT_OK from the editor reloads the list.
	 */
	private void startTextAttachment(ImageData imageData)
	{
		Intent intent = new Intent(getActivity(), TextAttachmentEditor.class);
		intent.putExtra("INTENT_EXTRA_TREE_ID", mTreeFeature.getID());
		if (imageData!=null) {
			intent.putExtra("INTENT_EXTRA_ATTACHMENT_ID", imageData.getID());
		}
		intent.putExtra("INTENT_EXTRA_ARBO_TAG", mTreeFeature.getString("Tag"));
		intent.putExtra("INTENT_EXTRA_TREE_NUMBER", mTreeFeature.getString("Number"));

		m_textEditorLauncher.launch(intent);
	}

	/**
	 * Stores a blank white JPEG as a new picture attachment first, then opens it in the image
	 * editor by its generated Guid, so the editor works on a row that already exists.
	 */
	private void startSkizze()
	{
		String uid = UUID.randomUUID().toString();
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						
		// blank white A4 page at 300 dpi
		Bitmap skizze = Bitmap.createBitmap((int) (8.26772f*300), (int) (11.6929f*300), Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(skizze);
        cnv.drawColor(Color.WHITE);		

        Bitmap thumbnail =CameraActivity.resizeForThumbnail(skizze);
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				
        skizze.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);	
        byte imageInByte[] = bytearrayoutputstream.toByteArray();
        // A fresh stream is needed, otherwise the thumbnail bytes would be appended after the full
        // image.
        bytearrayoutputstream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytearrayoutputstream);	
        byte smallImageInByte[] = bytearrayoutputstream.toByteArray();				        
		
		ContentValues cv = new ContentValues();
		cv.put("InventoryItemGuid", mTreeFeature.getID());
		// Type 2 and DataType 0 are the values loadImages filters on for pictures; other values
		// would hide the row.
		cv.put("Type", 2);
		cv.put("LastChange", DataProvider.getCurDBTime());
		cv.put("Guid", uid);
		cv.put("RecordState", 0);

		cv.put("Name", getString(R.string.media_skizze_prefix) + "_" + timestamp);
		cv.put("Extension", "jpg");

		if (imageInByte != null) {
			cv.put("Data", imageInByte);
		}

		if (smallImageInByte != null) {
			cv.put("Thumbnail", smallImageInByte);
		}

		cv.put("DataType", 0);

		// The insert runs on the main thread and must finish before the editor is launched,
		// because the editor finds the image by this Guid.
		Uri u = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/D_Attachment");
		getActivity().getContentResolver().insert(u, cv);
    
		Intent intent = new Intent(getActivity(), EditImageActivity.class);
		intent.putExtra("EXTRA_IMAGE_ID", uid);
		intent.putExtra("EXTRA_EDIT_MODE", "SKIZZE");
		m_editorLauncher.launch(intent);
	}	
	
	/**
	 * All launchers are registered in field initializers, because registerForActivityResult must
	 * be called before the fragment is created.
	 */
	private ActivityResultLauncher<String> mPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>()
	{
		@Override
		public void onActivityResult(Boolean isGranted)
		{
			// On grant the stored attachment, or null for a new recording, is passed back into
			// recordAudio; the field is cleared either way so a later request starts clean.
			if (isGranted) {
				recordAudio(mRequestedImageData);
			}
			mRequestedImageData = null;
		}
	}); 	
	
	ActivityResultLauncher<Intent> m_editorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
	{

		@Override
		public void onActivityResult(ActivityResult result)
		{
			if (result.getResultCode() == Activity.RESULT_OK) {
				loadImages();
			}
		}
	});

	ActivityResultLauncher<Intent> m_textEditorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
	{
		@Override
		public void onActivityResult(ActivityResult result)
		{
			if (result.getResultCode() == Activity.RESULT_OK) {
				loadImages();
			}
		}
	});	

	
	/**
	 * Resolves the picked document to a file path off the main thread, then hands it to saveAudio
	 * as a new attachment, which starts its own worker.
	 */
	ActivityResultLauncher<Intent> m_audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
	{
		@Override
		public void onActivityResult(ActivityResult result)
		{
			if (result.getResultCode() == Activity.RESULT_OK) {
				final Intent data = result.getData();
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(() -> {
					try {
						final String selectedPath = PathUtil.getPath(getContext(), data.getData());
						saveAudio(selectedPath, null);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				});
				// shutdown lets the queued task finish and only stops the executor from taking new
				// work.
				executor.shutdown();
			}
		}
	});

	private void startAudioPicker()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("audio/*");
		m_audioPickerLauncher.launch(intent);
	}

	/**
	 * Without permission it only stores imageData and asks; the permission callback calls this
	 * method again. With permission it opens RecordDialog, preset with the record when
	 * re-recording an existing audio attachment.
	 */
	private void recordAudio(ImageData imageData)
	{
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			mRequestedImageData = imageData;
			mPermissionResult.launch(Manifest.permission.RECORD_AUDIO);
		} else {
			final RecordDialog recordDialog = RecordDialog.newInstance(getString(R.string.tree_media_record_audio), mTreeFeature.getString("Tag"));
			if (imageData!=null) {
				recordDialog.setRecId(imageData);
			}
			recordDialog.show(getChildFragmentManager(), "AudioRecord");
			recordDialog.setPositiveButton(getString(R.string.common_dialog_save), new RecordDialog.ClickListener()
			{
				@Override
				public void OnClickListener(String path, ImageData selectedImageData)
				{
					// The recorder is released before saveAudio reads the file, so the bytes read
					// are the finished recording.
					recordDialog.stopAndRelease();
					saveAudio(path, selectedImageData);
				}
			});
			recordDialog.setNegativeButton(getString(R.string.common_dialog_cancel), new RecordDialog.ClickListener()
			{
				@Override
				public void OnClickListener(String path, ImageData selectedImageData)
				{
					recordDialog.stopAndRelease();
				}
			});
		}
	}

	/**
	 * Reads the audio file on a worker thread and inserts a new attachment, or, when imageData is
	 * set, replaces Data, Name and LastChange of the row with that Guid. UI work is posted back
	 * through the main-looper handler.
	 */
	private void saveAudio(final String path, final ImageData imageData)
	{
		// read file and content back and save to DB
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
			Uri u = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/D_Attachment");
			File file = new File(path);
			String extension = FileUtils.getExtension(path);
			// Strips a leading dot so the extension is stored bare, e.g. "m4a".
			if (extension.startsWith(".")) {
				extension = extension.substring(1);
			}
			try {
				String name;
				if (imageData==null) {
					// The name is built as tag, dash and timestamp, then cut at its last dot, e.g.
					// "T12-<timestamp>.m4a" becomes "T12-<timestamp>"; the dot added by the format
					// ensures one exists.
					name = String.format("%s-%s.%s", mTreeFeature.getString("Tag"), new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()), extension);
					name = name.substring(0, name.lastIndexOf("."));
				} else {
					// For an existing record the name is the file name without its extension; a
					// name with no dot makes substring throw, which the catch below logs and
					// nothing is saved.
					name = file.getName().substring(0, file.getName().lastIndexOf("."));
				}
				byte[] aac = FileUtils.readFileToByteArray(file);

				// 900*1024 = 921600 bytes; larger files are rejected with a toast and neither
				// stored nor deleted.
				if (aac.length>900*1024) {
					handler.post(() -> Toast.makeText(getContext(), getString(R.string.tree_media_fragment_audio_too_long), Toast.LENGTH_LONG).show());
                    return;
				}
				
				ContentValues cv = new ContentValues();
				
				if (imageData == null) {
					cv.put("InventoryItemGuid", mTreeFeature.getID());
					cv.put("LastChange", DataProvider.getCurDBTime());
					cv.put("Guid", UUID.randomUUID().toString());
					cv.put("RecordState", 0);
					cv.put("Type", 2);
					cv.put("Name", name);
					cv.put("Extension", extension);
					cv.put("Data", aac);
					// DataType 1 marks audio; startImageViewer routes such rows back to
					// recordAudio.
					cv.put("DataType", 1);
					getContext().getContentResolver().insert(u, cv);
				} else {
					cv.put("LastChange", DataProvider.getCurDBTime());
					cv.put("Data", aac);
					cv.put("Name", name);
					getContext().getContentResolver().update(u, cv, NLSearchSupport.Is("Guid", imageData.getID()), null);
				}
				// When media storage is disabled, attachments kept on disk or without data are
				// deleted, and the settings table is reset to MultimediaStorageType 0 with no
				// MultimediaPath; the old key is deleted before the insert so only one row
				// remains.
				if(!DataProvider.sDataProvider.isMediaEnabled()) {
					LocalFeatureProvider fp = new LocalFeatureProvider(); 
					fp.doDelete(getActivity(), "D_Attachment", " (DiskStorageFileName is not null OR Data is null) ");
				    u = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/I_DatabaseSettings");

					cv = new ContentValues();
			    	cv.put("Guid", UUID.randomUUID().toString());
			    	cv.put("[Key]", "MultimediaStorageType");
			    	cv.put("Value", 0);
		    	 
			    	getActivity().getContentResolver().delete(u, NLSearchSupport.Is("[Key]", "MultimediaStorageType"), null);
			    	getActivity().getContentResolver().insert(u, cv);
			    	getActivity().getContentResolver().delete(u, NLSearchSupport.Is("[Key]", "MultimediaPath"), null);
			    	
				}
				// The source file is removed after its bytes are stored, which includes a file
				// chosen in the audio picker.
				file.delete();
				// The reload is posted to the main thread because loadImages changes the adapter
				// behind the ListView.
				handler.post(() -> {
                    loadImages();
                });
			} catch (Exception e) {
				// Any failure, including a read error or a failed provider call, is only logged;
				// no toast or reload follows.
				Log.d("TAG", "Error: " + e.getMessage());
			}
		});
		executor.shutdown();
	}

	@Override
	public void tabSelected()
	{
		// The hint dialog is posted to the main looper, and the flag is set at once so a second
		// tab switch does not queue another.
		if (!sExternalFilesHintShown && !DataProvider.sDataProvider.isMediaEnabled()) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					GUISupport.showDialog(getActivity(), R.string.common_dialog_title_warning, R.string.database_external_files_not_shown_hint);
				}
			});
			sExternalFilesHintShown = true;
		}

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
		    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
		}
	}

	@Override
	protected void processDeleteWarning(int requestCode)
	{
		// The selection is taken before the switch; for any other request code nothing happens.
		ArrayList<ImageData> selectedImages = mAdapter.getSelectedFeatures();
		switch (requestCode) {
		case REQUEST_CODE_DELETE:
			// Rows are soft-deleted: RecordState 1 with Data and Thumbnail cleared, which
			// loadImages' "Data is not null" filter then excludes.
			LocalFeatureProvider featureProvider = new LocalFeatureProvider();
			TreeListActivity.sForceReload = true;
			// Walks the selection from the end; an item leaves the adapter only if its update
			// succeeded.
			for (int i = selectedImages.size() - 1; i >= 0; i--) {
				ImageData imageFeature = selectedImages.get(i);
				Feature f = imageFeature.getFeature();
				
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("RecordState", 1);
				values.put("Data", null);
				values.put("Thumbnail", null);

				if (featureProvider.updateFeature(getActivity(), "D_Attachment", f.getID(), values, true)) {
                    mAdapter.remove(selectedImages.get(i));
                    try {
                    	// Removing the item's local file is best effort; a failure is printed and
                    	// the database change stays.
                    	com.anggrayudi.storage.file.FileUtils.forceDelete(new File(imageFeature.mPath));
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
				}
				
			}

			// The full reload rebuilds the list from the database, so the removals above only
			// bridge until it completes.
			loadImages();
			updateTopToolbarSelectedIcon(mAdapter.getSelectedFeatureCount(), mAdapter.getCount());
			break;
		}
	}

	/**
	 * Refreshes the select button text to "selected/total", e.g. 2 of 7 gives "2/7", and sets the
	 * toolbar buttons' enabled state and tint.
	 */
	protected void updateTopToolbarSelectedIcon(int selectedFeaturesCount, int size)
	{
		// Returns when onCreateView has not yet inflated the toolbar.
		if (mToolbar == null) {
			return;
		}
		View layoutbutton = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_list_select);
		if (layoutbutton != null) {
			TextView listBtnText = (TextView) layoutbutton;
			listBtnText.setText(selectedFeaturesCount + "/" + size);
			GeneralUtils.setSelectDeselectTooltip(getContext(), layoutbutton, selectedFeaturesCount == 0);
		}
		
		View button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_delete);

		if (button != null) {
			button.setEnabled(selectedFeaturesCount > 0);
		}	
		if (button != null) {
			button.setEnabled(false);
		}	
		button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_edit);

		if (button != null) {
			button.setEnabled(selectedFeaturesCount == 1);
		}
		if (button != null) {
			button.setEnabled(false);
		}
		
		button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_audiogallery);

		if (button != null) {
			// Disabled add buttons get a translucent white tint (alpha 0xa0).
			button.setEnabled(false);
			((ImageView) button).setColorFilter(Color.argb(0xa0, 0xff, 0xff, 0xff));
		}
		
		button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_camera);

		if (button != null) {
			button.setEnabled(false);
			((ImageView) button).setColorFilter(Color.argb(0xa0, 0xff, 0xff, 0xff));
		}	
		
		button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_gallery);

		if (button != null) {
			button.setEnabled(false);
			((ImageView) button).setColorFilter(Color.argb(0xa0, 0xff, 0xff, 0xff));
		}
		
		button = mToolbar.findViewById(R.id.tree_detail_toolbar_media_action_record);

		if (button != null) {
			// The record button gets a translucent black tint (alpha 0x50) instead.
			button.setEnabled(false);
			((ImageView) button).setColorFilter(Color.argb(0x50, 0, 0, 0));
		}		
	}

	/**
	 * With nothing selected every row is selected; otherwise every row is cleared, e.g. 2 of 5
	 * checked leaves 0 checked.
	 */
	private void toggleSelection()
	{
		boolean selectItems = mAdapter.getSelectedFeatureCount() <= 0;		
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ImageData imageData = mAdapter.getItem(i);
			if (imageData != null) {
				imageData.mChecked = selectItems;
			}
		}
		mAdapter.notifyDataSetChanged();
		updateTopToolbarSelectedIcon(mAdapter.getSelectedFeatureCount(), mAdapter.getCount());
	}

	/**
	 * Dispatches on the attachment type: pictures open the media viewer, audio reopens the
	 * recorder on that record, text reopens the editor. A position of -1 means no item, which
	 * setPageData passes for an empty list.
	 */
	private void startImageViewer(int position)
	{
		if (position == -1) {
			return;
		}
		ImageData imageData = mAdapter.getItem(position);

		// 0 = picture, 1 = audio, 8 = text
		if (imageData.mType == 0) {
			Intent intent = new Intent(getActivity(), MediaViewerActivity.class);
			intent.putExtra("EXTRA_KEY_TREE_ID_STR", mTreeFeature.getID());
			if (mTreeFeature.getAttribute("Number") != null) {
				intent.putExtra("EXTRA_KEY_TREE_NR_STR", mTreeFeature.getAttribute("Number").toString());
			}
			if (mTreeFeature.getAttribute("Tag") != null) {
				intent.putExtra("EXTRA_KEY_TREE_ARBO_STR", mTreeFeature.getAttribute("Tag").toString());
			}
	
			// The viewer receives the file name, not the attachment id.
			intent.putExtra("EXTRA_KEY_FILENAME", imageData.getName());
			// REQUEST_CODE_IMAGEVIEWER is matched in onActivityResult below.
			getActivity().startActivityForResult(intent, REQUEST_CODE_IMAGEVIEWER);
			// Applies the slide-in animation for the viewer just started.
			getActivity().overridePendingTransition(R.anim.activity_move_in_right, R.anim.activity_move_out_left);
		} else if (imageData.mType == 1) {
			recordAudio(imageData);
		} else if (imageData.mType == 8) {
			startTextAttachment(imageData);
		}
	}

	@Override
	public boolean checkAllPflichtfelderFilled()
	{
		// The third argument is true only for trees of Type 0; when the image field is mandatory,
		// at least one attachment must be listed.
		if (DataProvider.isMandatoryField(getContext(), 
				getString(R.string.project_settings_preference_image_key), mTreeFeature.getInteger("Type") == 0)) {
			return mAdapter.getCount() > 0;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_IMAGEVIEWER:
			if (resultCode == Activity.RESULT_OK) {
				loadImages();
				// Marks the tree list for reloading, since the viewer may have changed this tree's
				// attachments.
				TreeListActivity.sForceReload = true;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Queries only this tree's attachments stored inline (no DiskStorageFileName, Data present)
	 * with Type 2 and DataType 0, 1 or 8, oldest change first.
	 */
	private void loadImages()
	{
		if (mTreeFeature == null) {
			return;
		}

		LocalFeatureProvider featureProvider = new LocalFeatureProvider();
		QueryData qd = new QueryData();
		qd.setTable("D_Attachment");
		qd.setAttributes(MediaDao.MEDIA_ATTRS);
		qd.setFilter(NLSearchSupport.Is("InventoryItemGuid", mTreeFeature.getID()) + " and (DiskStorageFileName is null AND Data is not null) AND Type=2 AND (DataType=0 OR DataType=1 OR DataType=8)");
		qd.setOrderBy("LastChange");
		FeatureIterator iterator = featureProvider.queryFeatures(getContext(), qd);
		// On a failed query the adapter keeps its old rows, because clear runs only after this
		// check.
		if (iterator == null) {
			return;
		}
		mAdapter.clear();
		try {
			while (iterator.hasNext()) {
				// A row whose feature cannot be wrapped is skipped, and an error in iteration ends
				// the load with the rows added so far.
				try {
					ImageData image = new ImageData();
					image.setFeature(iterator.next());
					mAdapter.add(image);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

		iterator.close();
	}

	@Override
	public void setPageData(Object pageData, Context context)
	{
		// Loads before attaching the adapter, so the list shows current rows and the counter reads
		// the new count.
		loadImages();
		updateTopToolbarSelectedIcon(mAdapter.getSelectedFeatureCount(), mAdapter.getCount());
		mListView.setAdapter(mAdapter);

		// Any non-null pageData opens an item: a String is matched case-insensitively against
		// attachment ids, and anything else or no match opens the last row.
		if (pageData != null) {
			String imageId = null;
			if (pageData instanceof String) {
				imageId = pageData.toString();
			}

			int index = -1;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				ImageData imageData = mAdapter.getItem(i);
				if (imageData != null) {
					if (imageData.getFeature() != null) {
						if (imageId != null && imageId.equalsIgnoreCase(imageData.getID())) {
							index = i;
							break;
						}
					}
				}
			}

			if (index >= 0 && index < mAdapter.getCount()) {
				startImageViewer(index);
			} else {
				// With 4 rows this opens index 3; with none it passes -1, which startImageViewer
				// ignores.
				startImageViewer(mAdapter.getCount() - 1); // just open last one then...
			}
		}
	}

	/**
	 * Called from the adapter when a row's button changes its selection, so the counter and button
	 * states are refreshed.
	 */
	@Override
	public void CommonListItemBtnClicked(int position, Feature feature)
	{
		updateTopToolbarSelectedIcon(mAdapter.getSelectedFeatureCount(), mAdapter.getCount());
	}
}
