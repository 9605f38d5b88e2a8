/*
 * Screen that lists the user's KYC documents in three grids: mandatory documents to upload,
 * additional documents to upload, and documents already submitted. onCreate picks the server
 * folder from the stored role flags and calls loadDocuments, whose callback sorts the server's
 * list into mandatoryDocs, nonMandatoryDocs and submittedDocs and builds the adapters. Choosing a
 * file records isMandatory and selectedIndex, goes through the permission checks to the camera or
 * gallery, and onActivityResult passes the image to uploadSelectedFile, which stores it as Base64
 * on that row. Submit goes through uploadDocument and UploadCallback, and delete through
 * deleteDocument and DeleteCallback; each recreates the activity on success, which reruns the
 * load.
 */
package in.EvriVio.FreightIndia.Documents;


import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.DataHolder;
import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import compress.CompressListener;
import compress.ImageCompressor;

import dialog.AlertDialogBuilder;

import util.FileUtil;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.MyGridView;
import in.EvriVio.FreightIndia.utils.ViewImage;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageKYCDocuments extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
	ImageButton backButton;
	/**
	 * Shared by the load, upload and delete paths; whichever runs first creates it, and the
	 * network callbacks dismiss it.
	 */
	ProgressDialog progressDialog;
	MyGridView mandatoryGrid, nonMandatoryGrid, submittedGrid;
	MandatoryDocumentsAdapter mandatoryAdapter;
	NonMandatoryDocumentsAdapter nonMandatoryAdapter;
	SubmittedDocumentsAdapter submittedAdapter;
	TextView noDocumentsText;
	private File selectedFile;
	int retryCount = 0;
	/**
	 * Output Uri for the camera before API 23. It is saved in the instance state so a result
	 * arriving after this activity was recreated can still be read.
	 */
	Uri cameraUri;
	ProgressBar progressBar;
	/**
	 * These two fields say which list and row the next picked image belongs to. The adapters'
	 * chooseFile methods set them, uploadSelectedFile reads them, and both are kept across
	 * recreation.
	 */
	boolean isMandatory = false;
	int selectedIndex = 0;
	/**
	 * Set when a picked image arrives before the document lists have loaded; the upload then runs
	 * once the adapters exist.
	 */
	boolean pendingUpload = false;
	/**
	 * Static so MandatoryUploadTask can read it through the class. Every onCreate overwrites it
	 * from the role flags.
	 */
	static String uploadPath = "";
	/**
	 * Filled by loadDocuments. Each adapter holds the same list object, so editing an entry and
	 * then calling notifyDataSetChanged redraws that grid.
	 */
	ArrayList<DataHolder> mandatoryDocs = new ArrayList<>();
	ArrayList<DataHolder> nonMandatoryDocs = new ArrayList<>();
	ArrayList<DataHolder> submittedDocs = new ArrayList<>();

	TextView additionalArrow;
	LinearLayout additionalDocs;
	SwipeRefreshLayout swipeRefresh;
	
	static {
		// Runs once when the class is initialised; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError at that point.
		System.loadLibrary("native-lib");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_kyc_documents_layout);

		// Restores the pending row choice and camera Uri, so a picker result that arrives after
		// recreation still targets the right row.
		if (savedInstanceState != null) {
			isMandatory = savedInstanceState.getBoolean("isMandatory", false);
			selectedIndex = savedInstanceState.getInt("selectedIndex", 0);
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		
		// Creates the shared PrefsManager only if none exists yet; every later prefs call in this
		// class assumes it is non-null.
		if (AppUtil.prefs == null) {
			AppUtil.prefs = new PrefsManager(ManageKYCDocuments.this);
		}
		
		final int rollId = AppUtil.prefs.getRollId();
		final boolean isTruckOperator = AppUtil.prefs.getIsTruckOperator();
		final boolean isTruckSupplier = AppUtil.prefs.getIsTruckSupplier();
		final boolean isVendor = AppUtil.prefs.getIsVendor();
		// The checks run in order: pageSecond wins first, then pageFirst with the operator,
		// supplier and vendor flags. A pageFirst user flagged as both operator and supplier
		// therefore gets the TruckOperator folder, and every other case falls through to
		// Transporters.
		if (rollId == AppUtil.PageCodes.pageSecond) {
			uploadPath = "~/Uploads/Documents/Customers/";
		} else if (rollId == AppUtil.PageCodes.pageFirst && isTruckOperator) {
			uploadPath = "~/Uploads/Documents/TruckOperator/";
		} else if (rollId == AppUtil.PageCodes.pageFirst && isTruckSupplier) {
			uploadPath = "~/Uploads/Documents/TruckSupplier/";
		}  else if (rollId == AppUtil.PageCodes.pageFirst && isVendor) {
			uploadPath = "~/Uploads/Documents/SupplierDocument/";
		} else {
			uploadPath = "~/Uploads/Documents/Transporters/";
		}

		progressBar = findViewById(R.id.progress_bar);

		backButton = findViewById(R.id.btnImage);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(9, returnIntent);
				finish();
			}
		});
		
		mandatoryGrid = findViewById( R.id.mandatoryDocuments );
		nonMandatoryGrid = findViewById( R.id.nonMandatoryDocuments );
		submittedGrid = findViewById( R.id.submittedDocuments );
		noDocumentsText = findViewById( R.id.noDocumentAdded );
		additionalArrow = findViewById(R.id.txtAdditionalArrow);
		additionalDocs = findViewById(R.id.additionalDocLL);

		// The arrow shows or hides the additional documents section; see toggleAdditionalDocs.
		additionalArrow.setOnClickListener(this::toggleAdditionalDocs);

		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(this);

		// Posted to run after the layout pass, so the swipe spinner is cleared once the view is
		// attached.
		swipeRefresh.post(this::stopRefreshing);

		loadDocuments();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMandatory", isMandatory);
		outState.putInt("selectedIndex", selectedIndex);
		outState.putParcelable("cameraUri", cameraUri);
	}

	private static void onCancelClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	private void stopRefreshing() {
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh rebuilds the whole activity instead of calling loadDocuments again. The
		// new instance starts with empty lists, whereas a second load on this instance would
		// append to the existing ones.
		recreate();
	}

	// Function to check and request permission.
	private void checkPermissions(boolean isCgrmaAllowed)
	{
		// isCgrmaAllowed true means open the camera once everything is granted, and false means
		// open the gallery. Android 13 and later ask for READ_MEDIA_IMAGES plus CAMERA; earlier
		// versions ask for read and write storage plus CAMERA, so either picker needs the camera
		// permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Dexter.withActivity(ManageKYCDocuments.this)
					.withPermissions(
							Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.CAMERA
					).withListener(new MultiplePermissionsListener() {
						@Override public void onPermissionsChecked(MultiplePermissionsReport report) {
							// The grant check and the permanent-denial check are independent: a
							// full grant opens the picker, and any permanent denial also offers
							// the settings dialog.
							if (report.areAllPermissionsGranted()) {
								if (isCgrmaAllowed) {
									openCamera();
								} else {
									openGallery();
								}
							}

							if (report.isAnyPermissionPermanentlyDenied()) {
								showPermissionDialog();
							}
						}

						@Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
																				 PermissionToken token) {
							// Continues straight to the system prompt instead of explaining first;
							// the toast only accompanies it.
							token.continuePermissionRequest();
							Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();

						}
					}).withErrorListener(this::onMediaPermissionError).onSameThread().check();
		} else {
			Dexter.withActivity(ManageKYCDocuments.this)
					.withPermissions(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA
					).withListener(new MultiplePermissionsListener() {
						@Override public void onPermissionsChecked(MultiplePermissionsReport report) {
							if (report.areAllPermissionsGranted()) {
								if (isCgrmaAllowed) {
									openCamera();
								} else {
									openGallery();
								}
							}

							if (report.isAnyPermissionPermanentlyDenied()) {
								showPermissionDialog();
							}
						}

						@Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
																				 PermissionToken token) {
							token.continuePermissionRequest();
							Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();

						}
					}).withErrorListener(this::onStoragePermissionError).onSameThread().check();
		}
	}

	private void onMediaPermissionError(DexterError error) {
		showPermissionDialog();
		Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
	}

	private void onStoragePermissionError(DexterError error) {
		showPermissionDialog();
		Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Used whenever a permission is permanently denied or Dexter reports an error. The positive
	 * button opens this app's settings page, and the negative button just cancels.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.need_permissions));
		builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
		builder.setPositiveButton(getString(R.string.go_to_settings), this::onSettingsClick);
		builder.setNegativeButton(getString(R.string.cancel), ManageKYCDocuments::onCancelClick);
		builder.show();
	}

	private void onSettingsClick(DialogInterface dialog, int which) {
		dialog.cancel();

		openAppSettings();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" scheme with this app's package name makes the settings screen open this
		// app's details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	// This function is called when user accept or decline the permission.
	// Request Code is used to check which permission called this function.
	// This request code is provided when user is prompt for permission.
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) 
	{		
		// Code 1 handles the camera and code 2 storage. On a grant, either one reopens the image
		// chooser so the user can pick again.
		switch (requestCode) 
		{
			case 1:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showImageChooser();
				} else {
					Toast.makeText(ManageKYCDocuments.this, getString(R.string.camera_permission_not_granted), Toast.LENGTH_LONG).show();
				}
				break;
				
			case 2:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showImageChooser();
				} else {
					Toast.makeText(ManageKYCDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_LONG).show();
				}
				break;
			}
	}

	/**
	 * Compresses the picked image and stores it, Base64 encoded, on the selected document
	*/
  
	public void uploadSelectedFile()
	{
		// mandatoryAdapter signals that the lists are ready, because the load callback always
		// creates it, even when the mandatory list is empty. Until then, the upload is deferred
		// and retried from that callback.
		if (mandatoryAdapter == null) {
			pendingUpload = true;
			return;
		}
		// onStart and onError are empty, so a failed compression leaves the row unchanged and
		// shows no message.
		ImageCompressor.load(ManageKYCDocuments.this, selectedFile)
				.setLevel(3)
				.compress(new CompressListener() {
					@Override
					public void onStart() {
						// Intentionally left empty
					}
					
					@Override
					public void onSuccess(File compressedFile)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The uploaded bytes come from re-encoding the decoded bitmap through
						// AppUtil.bitmapToJpegBytes, not from the compressed file's own bytes.
						Bitmap bitmap = BitmapFactory.decodeFile(compressedFile.getPath(), options);
						byte[] bytearr = null;
						bytearr = AppUtil.bitmapToJpegBytes(bitmap);
						
						// NO_WRAP keeps the Base64 text on one line with no line breaks.
						String data = Base64.encodeToString(bytearr, Base64.NO_WRAP);
						
						// The index is checked against the current list because a row index saved
						// before a recreation may not exist in the reloaded list.
						if (isMandatory && selectedIndex < mandatoryDocs.size())
						{
							mandatoryDocs.get(selectedIndex).enabled = true;
							// extra is the extension including the dot, e.g. ".jpg" for
							// ".../image.jpg". label is body plus extra, e.g. "Licence.jpg".
							// enabled marks the row as ready, which submitDocument requires.
							mandatoryDocs.get(selectedIndex).extra = compressedFile.getPath().substring( compressedFile.getPath().lastIndexOf("."));
							mandatoryDocs.get(selectedIndex).message = data;
							mandatoryDocs.get(selectedIndex).label = mandatoryDocs.get(selectedIndex).body + mandatoryDocs.get(selectedIndex).extra;
							mandatoryAdapter.notifyDataSetChanged();
						}
						else if (!isMandatory && nonMandatoryAdapter != null && selectedIndex < nonMandatoryDocs.size())
						{
							nonMandatoryDocs.get(selectedIndex).enabled = true;
							nonMandatoryDocs.get(selectedIndex).extra = compressedFile.getPath().substring( compressedFile.getPath().lastIndexOf("."));
							nonMandatoryDocs.get(selectedIndex).message = data;
							nonMandatoryDocs.get(selectedIndex).label = nonMandatoryDocs.get(selectedIndex).body + nonMandatoryDocs.get(selectedIndex).extra;
							nonMandatoryAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onError(Throwable error)
					{
						// Intentionally left empty
					}
				});
	}

	/**
	 * Handles the image returned by the camera (request code 1) or the gallery (request code 2)
	 * @param requestCode
	 * @param resultCode
	 * @param data
	*/
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Camera result: on API 23 and later, openCamera had the camera write to image.jpg in the
		// app's files directory, so the same path is read back here. Earlier versions convert
		// cameraUri into a File.
		if (requestCode == 1 && resultCode == RESULT_OK) 
        {
			if (Build.VERSION.SDK_INT >= 23) 
			{
				File root = new File(getFilesDir(), "Freight India/path");
				if (!root.exists()) {
				    root.mkdirs();
				}
				selectedFile = new File(root, "image.jpg");
			} 
			else 
			{	
				try {
					selectedFile = FileUtil.fromUri(ManageKYCDocuments.this, cameraUri);
				} catch (IOException e) {
					// A failed copy is logged and nothing is uploaded.
					e.printStackTrace();
					return;
				}
			}			
			uploadSelectedFile();
        } 
		else if (requestCode == 2)
		{	
			if (data != null) {
				try {
					if (data.getData() != null) {
						selectedFile = FileUtil.fromUri(ManageKYCDocuments.this, data.getData());
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				
				uploadSelectedFile();
			}
		}
	}


	/**
	 * This function is used to show the options for selecting image
	*/
  
	private void showImageChooser()
	{
		final CharSequence[] options = { getString(R.string.take_photo), getString(R.string.choose_frome_gallery),getString(R.string.cancel) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageKYCDocuments.this);
		builder.setTitle(getString(R.string.add_photo));
		// Options are matched by their displayed text, not by position, so reordering the array
		// does not change which action runs.
		builder.setItems(options, (dialog, item) ->
		{
			if (options[item].equals(getString(R.string.take_photo)))
			{
				final int cameraPermissionCheck = ContextCompat.checkSelfPermission(
						getApplication(), Manifest.permission.CAMERA);
				int galleryPermissionCheck;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					galleryPermissionCheck = ContextCompat.checkSelfPermission(
							getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
				} else {
					galleryPermissionCheck = ContextCompat.checkSelfPermission(
							getApplication(), 	Manifest.permission.READ_EXTERNAL_STORAGE);
				}

				// The camera path needs both the camera permission and the version's image-read
				// permission, or checkPermissions(true) asks for them.
				if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED &&
						galleryPermissionCheck == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					checkPermissions(true);
				}
			}
			else if (options[item].equals(getString(R.string.choose_frome_gallery)))
			{
				final int writePermissionCheck = ContextCompat.checkSelfPermission(
						getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int galleryPermissionCheck;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					galleryPermissionCheck = ContextCompat.checkSelfPermission(
							getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
				} else {
					galleryPermissionCheck = ContextCompat.checkSelfPermission(
							getApplication(), 	Manifest.permission.READ_EXTERNAL_STORAGE);
				}
				// The gallery path needs write storage and the image-read permission, or
				// checkPermissions(false) asks for them.
				if (writePermissionCheck == PackageManager.PERMISSION_GRANTED &&
						galleryPermissionCheck == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				} else {
					checkPermissions(false);
				}
			}
			else if (options[item].equals(getString(R.string.cancel)))
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * This function is called when user want to choose any image from gallery
	*/

	private void openGallery()
	{
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,	MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 routes the result to the gallery branch of onActivityResult.
		startActivityForResult(galleryIntent, 2);
	}

	/**
	 * This function is called when user want to upload an image from camera
	 */

	private void openCamera()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
        {
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File root = new File(getFilesDir(), "Freight India/path");
            if (!root.exists()) {
                root.mkdirs();
            }
            
            // The authority must match the FileProvider this app declares. The camera writes
            // through this content Uri into the same image.jpg path that onActivityResult reads.
            Uri uri = FileProvider.getUriForFile(ManageKYCDocuments.this, "in.EvriVio.FreightIndia.provider", new File(root, "image.jpg"));
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(camera_intent, 1);
        } 
        else 
        {
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before API 23 the photo goes to a file in external storage. Its Uri is kept in
            // cameraUri for onActivityResult and for onSaveInstanceState.
            File file = new File(Environment.getExternalStorageDirectory(),"CaptureImage.jpg");
            
            cameraUri = Uri.fromFile(file);
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
            
            startActivityForResult(camera_intent, 1);
        }
	}


	/**
	 * Adapter listing the mandatory documents to choose and upload
	 * @param context
	 * @param items
	*/

	class MandatoryDocumentsAdapter extends BaseAdapter 
	{
		/**
		 * Kept from the constructor; rows are inflated through the inflater rather than this
		 * context.
		 */
		Context context;
		ArrayList<DataHolder> items;
		LayoutInflater inflater;
		
		public MandatoryDocumentsAdapter( Context context, ArrayList<DataHolder> items )
		{
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from( context );
		}

		/**
		 * Gives MandatoryUploadTask access to the outer activity, since that task holds only the
		 * adapter.
		 */
		final ManageKYCDocuments getActivity() {
			return ManageKYCDocuments.this;
		}
		
		private void chooseFile( int i, final View v )
		{
			// Records the target row before the picker opens; uploadSelectedFile writes the image
			// into mandatoryDocs at this index.
			isMandatory = true;
			selectedIndex = i;
			showImageChooser();
		}
		
		private void submitDocument( final int pos, final View v )
		{
			// enabled is set only once an image has been attached to the row, so submitting an
			// empty row just shows a toast.
			if (items.get(pos).enabled)
			{
				// create an instance of the progress dialog
				if (progressDialog == null)
					progressDialog = new ProgressDialog( ManageKYCDocuments.this );
				progressDialog.setCancelable( false );
				progressDialog.setTitle( getString( R.string.uploading_file ) );
				progressDialog.setMessage( getString( R.string.please_wait_colon ) );
				
				if (!ManageKYCDocuments.this.isFinishing())
					progressDialog.show();
				// The background thread only builds and enqueues the request; Retrofit on Android
				// delivers UploadCallback on the main thread.
				new Thread( new MandatoryUploadTask(this, pos) ).start();
			}
			else
				Toast.makeText(ManageKYCDocuments.this, getString(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
		}

		@Override
		public View getView( final int pos, View convertView, ViewGroup parent )
		{
			// A fresh row is inflated on every call and convertView is ignored. The name gets a
			// red asterisk through Html.fromHtml.
			convertView = inflater.inflate( R.layout.view_mandatory_documents, null );
			TextView txtName = convertView.findViewById( R.id.documentName );
			txtName.setText( Html.fromHtml( items.get(pos).body + "<font color=#FF0000> *</font>") );
			TextView txtShow = convertView.findViewById( R.id.showDocument );
			if (items.get(pos).enabled)
				txtShow.setText( items.get(pos).label );
			else
				txtShow.setText( R.string.no_file_chosen );
			txtShow.setOnClickListener(v -> chooseFile(pos, v));
			Button btnSubmit = convertView.findViewById( R.id.submitDocument );
			btnSubmit.setOnClickListener(v -> submitDocument(pos, v));
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
	}
	
	/**
     * Adapter listing the additional, non-mandatory documents to choose and upload
     */

	private class NonMandatoryDocumentsAdapter extends BaseAdapter 
	{
		Context context;
		ArrayList<DataHolder> items;
		LayoutInflater inflater;
		
		public NonMandatoryDocumentsAdapter( Context context, ArrayList<DataHolder> items ) 
		{
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from( context );
		}
		
		private void chooseFile( int i, final View v )
		{
			// Same as the mandatory adapter, but the row is marked as belonging to the additional
			// list.
			isMandatory = false;
			selectedIndex = i;
			showImageChooser();
		}
		
		private void submitDocument( final int pos, final View v )
		{
			if (items.get(pos).enabled)
			{
				// create an instance of the progress dialog
				if (progressDialog == null)
					progressDialog = new ProgressDialog( ManageKYCDocuments.this );
				progressDialog.setCancelable( false );
				progressDialog.setTitle( getString( R.string.uploading_file ) );
				progressDialog.setMessage( getString( R.string.please_wait_colon ) );
				
				if (!ManageKYCDocuments.this.isFinishing())
					progressDialog.show();
				// Same flow as the mandatory submit, with the upload started from a lambda instead
				// of MandatoryUploadTask.
				new Thread(() -> uploadFile(pos)).start();
			}
			else
				Toast.makeText(ManageKYCDocuments.this, getString(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
		}


		@Override
		public View getView( final int pos, View convertView, ViewGroup parent ) 
		{
			convertView = inflater.inflate( R.layout.view_non_mandatory_documents, null );
			TextView txtName = convertView.findViewById( R.id.documentName );
			txtName.setText( items.get( pos ).body );
			TextView txtShow = convertView.findViewById( R.id.showDocument );
			if (items.get( pos ).enabled)
				txtShow.setText( items.get( pos ).label );
			else
				txtShow.setText( R.string.no_file_chosen );
			txtShow.setOnClickListener(v -> chooseFile(pos, v));
			Button btnSubmit = convertView.findViewById( R.id.submitDocument );
			btnSubmit.setOnClickListener(v -> submitDocument(pos, v));
			return convertView;
		}


		private void uploadFile(int pos)
		{
			// extra becomes the extension, message the Base64 data, and subtitle the
			// DocumentNameId sent to the server.
			uploadDocument( items.get( pos ).extra, items.get( pos ).message, uploadPath, items.get( pos ).subtitle);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
	}

	/**
     * Uploads the chosen document file
     */

	final void uploadDocument(final String documentExt, final String message, final String documentPath, final String documentNameId)
	{
		// Builds and sends one upload request from values the caller already prepared. Both submit
		// paths call it from a background thread, and UploadCallback calls it again on retry.
		final String loginId = AppUtil.prefs.getLoginId();
		final String userLastLoginTime = AppUtil.prefs.getLastLoginTime();
		final String formattedDate = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date());
		// For login id 42 and extension ".jpg", the name is DOC_42_dd.MM.yyyy_HH.mm.ss.jpg with
		// the current local time filled in, so every retry gets a new name.
		final String documentName = "DOC_" + loginId + "_" + formattedDate + documentExt;
		JsonObject jsonObject = new ApiRequestBuilder().buildDocumentUploadRequest(loginId, userLastLoginTime, documentPath, documentName, documentNameId, "");
		// The Base64 image is added after the builder returns, in its own FileByteArray property.
		jsonObject.addProperty("FileByteArray", message);
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.userUploadDocument, jsonObject);
		// UploadCallback keeps all four arguments so a retry can call this method again with them.
		call.enqueue(new UploadCallback(this, documentExt, message, documentPath, documentNameId));
	}

	/**
     * Deletes a submitted document
     */

	final void deleteDocument(final int id)
	{
		// create an instance of the progress dialog
		if (progressDialog == null)
			progressDialog = new ProgressDialog( ManageKYCDocuments.this );
		// The dialog may already exist from an earlier upload, so its settings are reapplied
		// before it is shown.
		progressDialog.setCancelable( false );
		progressDialog.setMessage( getString( R.string.please_wait_colon ) );

		if (!ManageKYCDocuments.this.isFinishing())
			progressDialog.show();
		final String loginId = AppUtil.prefs.getLoginId();
		final String userLastLoginTime = AppUtil.prefs.getLastLoginTime();
		// The request carries the login id, the last login time and the document's numeric id.
		JsonObject jsonObject = new ApiRequestBuilder().buildDocumentRequest(loginId, userLastLoginTime, id);
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.deleteDocument, jsonObject);
		call.enqueue(new DeleteCallback(this, id));
	}

	/**
     * Loads all documents of the logged in user
     */

	private void loadDocuments()
	{
		// creating an instance of progress dialog
		if (progressDialog == null)
			progressDialog = new ProgressDialog( ManageKYCDocuments.this );
		progressDialog.setCancelable( false );
		progressDialog.setMessage( getString( R.string.please_wait_colon ) );

		if (!ManageKYCDocuments.this.isFinishing())
			progressDialog.show();

		// Clears the swipe spinner straight away, because the progress dialog shows the wait
		// instead.
		swipeRefresh.setRefreshing(false);
		final String loginId = AppUtil.prefs.getLoginId();
		final String userLastLoginTime = AppUtil.prefs.getLastLoginTime();
		JsonObject jsonObject = new ApiRequestBuilder().buildAccountStatusRequest( loginId, userLastLoginTime);
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.getAllDocumentsByLoginId, jsonObject);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (!ManageKYCDocuments.this.isFinishing()) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}

				JsonObject resultJson = response.body();
				int responseCode = response.code();

				if (responseCode == 200) {
					try {
						retryCount = 0;
						// Decoding and every lookup below sit in one try, so a bad or incomplete
						// payload prints a stack trace and leaves the grids empty.
						JSONObject responseObject = new ApiRequestBuilder().decryptResponse(resultJson);
						boolean isValid = responseObject.getBoolean("IsValid");

						if (isValid) {
							final boolean isAuthorizedUser = responseObject.getBoolean("IsAuthorisedUser");
							if (isAuthorizedUser) {
								// The Documents value is read as a string and then parsed a second
								// time into an array.
								JSONArray jArray = new JSONArray(responseObject.getString("Documents"));
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject responseObject1 = jArray.getJSONObject(i);
									DataHolder holder = new DataHolder();
									// title holds the stored document Id, subtitle the
									// DocumentNameId used when uploading, and body the name shown
									// to the user.
									holder.title = responseObject1.getString("Id");
									holder.subtitle = responseObject1.getString("DocumentNameId");
									holder.body = responseObject1.getString("DocumentName");

									// org.json returns the text "null" for a JSON null, so that
									// text, an empty value and a real null all mean nothing is
									// uploaded yet. Such a row is offered for upload only when
									// IsView is true.
									if (holder.title == null || holder.title.isEmpty() || holder.title.equals("null")) {
										if (responseObject1.getBoolean("IsView")) {
											if (responseObject1.getBoolean("IsMandatory")) {
												mandatoryDocs.add(holder);
											} else {
												nonMandatoryDocs.add(holder);
											}
										}
									} else {
										// Keeps the Path after its last "~" and the character that
										// follows it. For example, "~/Uploads/Documents/a.jpg"
										// yields "Uploads/Documents/a.jpg", which is appended to
										// liveUrlKey.
										holder.url = ConfigForAPIURL.liveUrlKey + responseObject1.getString("Path").substring(responseObject1.getString("Path").lastIndexOf("~") + 2);
										// count holds Status, which SubmittedDocumentsAdapter
										// draws as 0 pending, 1 verified and 2 rejected.
										holder.count = responseObject1.getInt("Status");
										// Every uploaded document is listed as submitted. A status
										// 2 document is also put back into an upload list (when
										// IsView is true), so one DataHolder can appear in two
										// grids.
										if (responseObject1.getInt("Status") != 2) {
											submittedDocs.add(holder);
										} else {
											submittedDocs.add(holder);
											if (responseObject1.getBoolean("IsView")) {
												if (responseObject1.getBoolean("IsMandatory")) {
													mandatoryDocs.add(holder);
												} else {
													nonMandatoryDocs.add(holder);
												}
											}
										}
									}
								}

								// With no additional documents the toggle arrow is hidden and
								// nonMandatoryAdapter stays null, which uploadSelectedFile checks
								// for.
								if (nonMandatoryDocs.size() == 0) {
									additionalArrow.setVisibility(View.GONE);
								} else {
									additionalArrow.setVisibility(View.VISIBLE);
									nonMandatoryAdapter = new NonMandatoryDocumentsAdapter(ManageKYCDocuments.this, nonMandatoryDocs);
									nonMandatoryGrid.setAdapter(nonMandatoryAdapter);
								}

								// The mandatory adapter is created even for an empty list, because
								// uploadSelectedFile uses its presence to tell that the load has
								// finished.
								mandatoryAdapter = new MandatoryDocumentsAdapter(ManageKYCDocuments.this, mandatoryDocs);
								mandatoryGrid.setAdapter(mandatoryAdapter);

								// The flag is cleared before the call, so uploadSelectedFile runs
								// the upload instead of deferring it again.
								if (pendingUpload) {
									pendingUpload = false;
									uploadSelectedFile();
								}

								// With nothing submitted, a placeholder text replaces the
								// submitted grid.
								if (submittedDocs.size() == 0) {
									noDocumentsText.setVisibility(View.VISIBLE);
									submittedGrid.setVisibility(View.GONE);
								} else {
									noDocumentsText.setVisibility(View.GONE);
									submittedGrid.setVisibility(View.VISIBLE);
									submittedAdapter = new SubmittedDocumentsAdapter(ManageKYCDocuments.this, submittedDocs);
									submittedGrid.setAdapter(submittedAdapter);
								}
							} else {
								// An unauthorised user is logged out and this activity and those
								// beneath it in the task are closed.
								AppUtil.logoutUser(ManageKYCDocuments.this);
								Toast.makeText(ManageKYCDocuments.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
								finishAffinity();
							}
						} else {
							Toast.makeText(ManageKYCDocuments.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				} else {
					AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageKYCDocuments.this, 1);
					alertDialog.setTitle(response.message() + " - " + response.code());
					alertDialog.setMessage(getString(R.string.error_msg));
					alertDialog.setPositiveButton(getString(R.string.ok));
					alertDialog.setNegativeButton(getString(R.string.cancel));
					alertDialog.setCancelable(true);
					alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							finishAffinity();
						}
					});
					alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							// A retry reloads into the same lists, which are still empty on this
							// path because nothing was parsed.
							loadDocuments();
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable error) {
				// Unlike onResponse, the failure path also stops the swipe spinner here.
				swipeRefresh.setRefreshing(false);
				if (!ManageKYCDocuments.this.isFinishing()) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}

				// SocketTimeoutException is a subclass of IOException, so it must stay ahead of
				// the IOException branch. The NoConnectionError check also comes before that branch.
				if (error instanceof SocketTimeoutException) {
					final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageKYCDocuments.this, 1);
					alertDialog.setTitle("Connection Timeout");
					alertDialog.setMessage(getString(R.string.error_msg));
					alertDialog.setPositiveButton(getString(R.string.ok));
					alertDialog.setNegativeButton(getString(R.string.cancel));
					alertDialog.setCancelable(true);
					alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							finishAffinity();
						}
					});
					alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							loadDocuments();
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				} else if (error instanceof NoConnectionError) {
					final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageKYCDocuments.this, 1);
					alertDialog.setTitle("Check your internet connection");
					alertDialog.setMessage(getString(R.string.internet_error_msg));
					alertDialog.setPositiveButton(getString(R.string.ok));
					alertDialog.setNegativeButton(getString(R.string.cancel));
					alertDialog.setCancelable(true);
					alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							finishAffinity();
						}
					});
					alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							loadDocuments();
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				} else if (error instanceof IOException) {
					final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageKYCDocuments.this, 1);
					alertDialog.setTitle("Check your internet connection");
					alertDialog.setMessage(getString(R.string.internet_error_msg));
					alertDialog.setPositiveButton(getString(R.string.ok));
					alertDialog.setNegativeButton(getString(R.string.cancel));
					alertDialog.setCancelable(true);
					alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							finishAffinity();
						}
					});
					alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							loadDocuments();
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// A call cancelled through Call.cancel is only logged, with no dialog.
					if (call.isCanceled()) {
						System.out.println("Call was cancelled forcefully");
					} else {
						//Generic error handling
						System.out.println("Network Error :: " + error.getLocalizedMessage());
						final AlertDialogBuilder alertDialog = new AlertDialogBuilder(ManageKYCDocuments.this, 1);
						alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
						alertDialog.setMessage(getString(R.string.error_msg));
						alertDialog.setPositiveButton(getString(R.string.ok));
						alertDialog.setNegativeButton(getString(R.string.cancel));
						alertDialog.setCancelable(true);
						alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
							@Override
							public void onClick(AlertDialogBuilder dialog) {
								finishAffinity();
							}
						});
						alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
							@Override
							public void onClick(AlertDialogBuilder dialog) {
								loadDocuments();
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			}
		});
	}

	/**
     * Adapter for viewing, downloading and deleting the uploaded documents.
     */

	private class SubmittedDocumentsAdapter extends BaseAdapter 
	{
		Context context;
		ArrayList<DataHolder> items;
		LayoutInflater inflater;
		
		public SubmittedDocumentsAdapter( Context context, ArrayList<DataHolder> items ) 
        {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from( context );
		}

		private void viewDocument(int pos, View v)
		{
			String url = items.get(pos).url;
			// The pattern needs a run of non-space characters ending in an image extension,
			// case-insensitive. "a/b.JPG" matches, while "a b.jpg" fails on the space; URLs with
			// any other extension open nothing.
			if ( AppUtil.matchesRegex( url, "[^\\s]+(\\.(?i)(gif|jpe?g|tiff?|png|webp|bmp))$" ) )
				startActivity(new Intent(ManageKYCDocuments.this, ViewImage.class)
						.putExtra( "ImageURL", items.get(pos).url) );
			else if ( AppUtil.matchesRegex( url, "[^\\s]+(\\.(?i)(pdf))$" ) ) {
				// PDFs open in ShowAgreement and doc or docx files in ShowDocxFile; each viewer
				// gets the URL in the ImageURL extra.
				Intent intent = new Intent(ManageKYCDocuments.this, ShowAgreement.class);
				intent.putExtra("ImageURL", items.get(pos).url);
				startActivity(intent );
			} else if ( AppUtil.matchesRegex( url, "[^\\s]+(\\.(?i)(doc|docx))$" ) ) {
				Intent intent = new Intent(ManageKYCDocuments.this, ShowDocxFile.class);
				intent.putExtra("ImageURL", items.get(pos).url);
				startActivity(intent );
			}
		}

		private void downloadDocument(int pos, View v)
		{
			// Android 13 and later check READ_MEDIA_IMAGES, and earlier versions
			// READ_EXTERNAL_STORAGE, before downloading into the "KYC Documents" folder argument.
			int permission = ContextCompat.checkSelfPermission(getApplication(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
					Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE );
			if (permission != PackageManager.PERMISSION_GRANTED) {
				requestStoragePermission(pos);
			} else {
				AppUtil.downloadFile(ManageKYCDocuments.this, items.get(pos).url, "KYC Documents", "LoadSo");
			}

		}

		private void confirmDelete(int pos, Dialog dialog, View v)
		{
			// title holds the server Id loaded by loadDocuments, and it is parsed as an int here
			// for the delete request.
			deleteDocument( Integer.parseInt( items.get( pos ).title ) );
			dialog.dismiss();
		}
		
		private static void dismissDialog( Dialog dialog, View v )
		{
			dialog.dismiss();
		}
		
		private void showDeleteDialog(int pos, View v)
		{
			Dialog dialog = new Dialog( ManageKYCDocuments.this );
			dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			dialog.setContentView( R.layout.delete_document_popup );
			TextView confirmationText = dialog.findViewById( R.id.dialog_info );
			confirmationText.setText( getString( R.string.sure_to_delete ) );
			Button btnYes = dialog.findViewById( R.id.btnYes );
			// Yes starts the delete and closes the popup; No only closes it.
			btnYes.setOnClickListener(v1 -> confirmDelete(pos, dialog, v1));
			Button btnNo = dialog.findViewById( R.id.btnNo );
			btnNo.setOnClickListener(v1 -> dismissDialog(dialog, v1));
			dialog.show();
		}

		private void onMediaPermissionError(DexterError error) {
			showPermissionDialog();
			Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
		}

		private void onStoragePermissionError(DexterError error) {
			showPermissionDialog();
			Toast.makeText(ManageKYCDocuments.this,ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
		}

		/**
		 * pos is captured, so the same row's file is downloaded once the permission is granted.
		 */
		private void requestStoragePermission(int pos) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

				Dexter.withActivity(ManageKYCDocuments.this)
						.withPermissions(
								Manifest.permission.READ_MEDIA_IMAGES
						).withListener(new MultiplePermissionsListener() {
							@Override
							public void onPermissionsChecked(MultiplePermissionsReport report) {
								if (report.areAllPermissionsGranted()) {
									AppUtil.downloadFile(ManageKYCDocuments.this, items.get(pos).url, "KYC Documents", "LoadSo");
								}

								if (report.isAnyPermissionPermanentlyDenied()) {
									showPermissionDialog();
								}
							}

							@Override
							public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
																		   PermissionToken token) {
								token.continuePermissionRequest();
								Toast.makeText(ManageKYCDocuments.this, ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();

							}
						}).withErrorListener(this::onMediaPermissionError).onSameThread().check();

			} else {

				Dexter.withActivity(ManageKYCDocuments.this)
						.withPermissions(
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						).withListener(new MultiplePermissionsListener() {
							@Override
							public void onPermissionsChecked(MultiplePermissionsReport report) {
								if (report.areAllPermissionsGranted()) {
									AppUtil.downloadFile(ManageKYCDocuments.this, items.get(pos).url, "KYC Documents", "LoadSo");
								}

								if (report.isAnyPermissionPermanentlyDenied()) {
									showPermissionDialog();
								}
							}

							@Override
							public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
																		   PermissionToken token) {
								token.continuePermissionRequest();
								Toast.makeText(ManageKYCDocuments.this, ManageKYCDocuments.this.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();

							}
						}).withErrorListener(this::onStoragePermissionError).onSameThread().check();
			}
		}

		@Override	
		public View getView( final int pos, View convertView, ViewGroup parent ) 
		{
			convertView = inflater.inflate( R.layout.view_submitted_documents, null );
			LinearLayout viewDocumentLL = convertView.findViewById( R.id.viewDocumentLL );
			TextView txtName = convertView.findViewById( R.id.documentName );
			TextView txtStatus = convertView.findViewById( R.id.documentStatus );
			txtName.setText( items.get( pos ).body );
			Button btnView = convertView.findViewById( R.id.viewDocumentImage );
			btnView.setOnClickListener(v -> viewDocument(pos, v));
			Button btnDownload = convertView.findViewById( R.id.downloadDocument );
			btnDownload.setOnClickListener(v -> downloadDocument(pos, v));
			Button btnDelete = convertView.findViewById( R.id.deleteDocument );
			btnDelete.setOnClickListener(v -> showDeleteDialog(pos, v));
			// count selects the status text, its colour, the row background and whether delete is
			// offered. Verified documents cannot be deleted, and any other value keeps the
			// layout's defaults.
			if (items.get( pos ).count == 0)
			{
				btnDelete.setVisibility(View.VISIBLE);
				txtStatus.setText(getString(R.string.pending));
				txtStatus.setTextColor(Color.parseColor("#0000ff"));
				viewDocumentLL.setBackgroundColor(getResources().getColor(R.color.pending_kyc));
			}
			else if (items.get( pos ).count == 1 )
			{
				btnDelete.setVisibility(View.GONE);
				txtStatus.setText(getString(R.string.verified));
				txtStatus.setTextColor(Color.parseColor("#669900"));
				viewDocumentLL.setBackgroundColor(getResources().getColor(R.color.verify_kyc));
			}
			else if ( items.get( pos ).count == 2 )
			{
				btnDelete.setVisibility(View.VISIBLE);
				txtStatus.setText(getString(R.string.rejected));
				txtStatus.setTextColor(Color.parseColor("#FF4444"));
				viewDocumentLL.setBackgroundColor(getResources().getColor(R.color.reject_kyc));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
	}

	/**
	 * Shows or hides the additional documents section and switches the arrow icon so it points up
	 * while the section is open.
	 */
	private void toggleAdditionalDocs(View v) {
		if (additionalDocs.getVisibility() == View.VISIBLE) {
			additionalDocs.setVisibility(View.GONE);
			additionalArrow.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ContextCompat.getDrawable(this, R.drawable.ic_action_down_arrow), null);
		} else {
			additionalDocs.setVisibility(View.VISIBLE);
			additionalArrow.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ContextCompat.getDrawable(this, R.drawable.ic_action_up_arrow), null);
		}
	}
}
