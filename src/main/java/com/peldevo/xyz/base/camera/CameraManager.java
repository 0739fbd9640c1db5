/*
 * Lets native game code ask for a picture from the camera or the gallery and get back a cropped
 * JPEG file. local_Choose_File_Start keeps the request JSON in m_imagePickerJson and starts the
 * camera, the gallery picker or a chooser dialog. The host activity must pass its activity results
 * to OnActivityResult, which sends captured or picked images through a crop activity. It finally
 * returns the same JSON through AndroidNDKHelper.SendMessageWithParameters under
 * "Local_Choose_File_Result", with "success" or "error" set to "1". m_imagePickerJson is the only
 * state linking the two halves and is cleared whenever a result is sent, so only one request can
 * be pending at a time.
 */
package com.peldevo.xyz.base.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.peldevo.xyz.base.BaseActivity;
import com.easyndk.classes.AndroidNDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraManager {
	/**
	 * Request codes passed to startActivityForResult and matched in OnActivityResult; they must
	 * differ from any other request codes the host activity uses.
	 */
	public static int Activity_Tag_ChoosePhoto = 95165;
	public static int Activity_Tag_TakePhoto = 95166;
	public static int Activity_Tag_CropPhoto = 95167;
	public static int Activity_Tag_ChoosePhoto_AiH5 = 95168;

	private BaseActivity mContext;
	public CameraManager(BaseActivity context) {
		mContext = context;
	}

	/**
	 * Pending request. Keys read: temp_save_image_path (where the final JPEG goes),
	 * select_pic_type, want_width and want_height.
	 */
	private JSONObject m_imagePickerJson;

	public boolean isOpenCameraManger = false;

	/**
	 * Returns true when a request was pending, so the result is taken as belonging to this
	 * manager, and false otherwise so the caller can handle it.
	 */
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data){

		if(m_imagePickerJson != null){
			// Any cancelled or failed result, whatever its request code, ends the request with an
			// error.
			if(resultCode != Activity.RESULT_OK)
			{
				try {
					m_imagePickerJson.put("error","1");
				}catch (Exception ex){
					ex.printStackTrace();
				}
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
				return true;
			}

			ContentResolver resolver = mContext.getContentResolver();
			String tempSavePath = null;
			// A missing path is only logged; tempSavePath then stays null.
			try{
				tempSavePath = m_imagePickerJson.getString("temp_save_image_path");
			}catch (Exception ex){
				ex.printStackTrace();
			}

			// On Meizu devices a gallery pick skips the crop activity: the picked image is read
			// through the ContentResolver, center-cropped and scaled by saveBitmap, and the result
			// is sent at once.
			if(Build.BRAND.equals("Meizu") && (requestCode == Activity_Tag_ChoosePhoto)){
				try{
					Uri originalUri = data.getData();
					if(originalUri != null){
						Bitmap bitMap = getPicFromBytes(readStream(resolver.openInputStream(originalUri)),null);
						saveBitmap(bitMap,tempSavePath);
						bitMap.recycle();
						m_imagePickerJson.put("success","1");
					}
					else{
						m_imagePickerJson.put("error","1");
					}
				}
				catch (Exception e){
					try {
						m_imagePickerJson.put("error","1");
					}catch (Exception ex){
						ex.printStackTrace();
					}
					System.out.println(e.getMessage());
				}

				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
				return true;
			}

			// After a capture the full-size photo is in tmp_contact_.jpg on external storage, the
			// EXTRA_OUTPUT set when the camera was started. It becomes the crop source, the temp
			// save path becomes the crop output, and the crop result comes back as
			// Activity_Tag_CropPhoto.
			if(requestCode == Activity_Tag_TakePhoto)
			{
				Uri outphotoUri = Uri.fromFile(new File(tempSavePath));
				Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"tmp_contact_.jpg"));
				CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(512,512,outphotoUri);
				cropImageIntentBuilder.setSourceImage(photoUri);
				mContext.startActivityForResult(cropImageIntentBuilder.getIntent(mContext),Activity_Tag_CropPhoto);
				return true;
			}

			// A gallery pick uses the returned content Uri directly as the crop source.
			if(requestCode == Activity_Tag_ChoosePhoto)
			{
				Uri outphotoUri = Uri.fromFile(new File(tempSavePath));
				CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(512,512,outphotoUri);
				cropImageIntentBuilder.setSourceImage(data.getData());
				mContext.startActivityForResult(cropImageIntentBuilder.getIntent(mContext),Activity_Tag_CropPhoto);
				return true;
			}

			if(requestCode == Activity_Tag_TakePhoto){
				try{
					Bitmap bitMap;
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							try {
								Uri  photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
										"tmp_contact_.jpg"));
								bitMap = getPicFromBytes(readStream(resolver.openInputStream(photoUri)),null);
								saveBitmap(bitMap,tempSavePath);
								bitMap.recycle();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}catch (Exception ex){

						}
					}else{
						bitMap = (Bitmap) data.getExtras().get("data");
						saveBitmap(bitMap,tempSavePath);
						bitMap.recycle();
					}
					m_imagePickerJson.put("success","1");
				}catch (Exception e){
					try {
						m_imagePickerJson.put("error","1");
					}catch (Exception ex){
						ex.printStackTrace();
					}
					e.printStackTrace();
				}

			}else if(requestCode == Activity_Tag_CropPhoto){

				// The crop activity has already written the image to the temp path, so only
				// success is reported.
				try{
					m_imagePickerJson.put("success","1");
				}catch (Exception e){
					try {
						m_imagePickerJson.put("error","1");
					}catch (Exception ex){
						ex.printStackTrace();
					}
					System.out.println(e.getMessage());
				}
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
			}

			return true;
		}
		return false;
	}

	/**
	 * select_pic_type "0" opens the camera and "1" the gallery; any other value, a missing key or
	 * a JSON error falls through to a dialog offering both.
	 */
	public void local_Choose_File_Start(JSONObject jsonObject){
		m_imagePickerJson = jsonObject;
		//专门处理三星9500机型
		if(Build.MODEL.equals("GT-I9500")){
			// This model always goes straight to the gallery picker, ignoring select_pic_type.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			mContext.startActivityForResult(intent,Activity_Tag_ChoosePhoto);
			return;
		}

		if(m_imagePickerJson != null){
			try {
				if(m_imagePickerJson.has("select_pic_type")) {
					String selectAllType = m_imagePickerJson.getString("select_pic_type");
					if (selectAllType.equals("0")) {
						Uri  photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
								"tmp_contact_.jpg"));
						// The camera is told to write the full image to tmp_contact_.jpg, which
						// OnActivityResult later reads as the crop source.
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if(photoUri != null)
						{
							camera.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
						}
						camera.putExtra("return-data",true);
						mContext.startActivityForResult(camera, Activity_Tag_TakePhoto);
						return;

					}else if(selectAllType.equals("1"))
					{
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/jpeg");
						mContext.startActivityForResult(intent,Activity_Tag_ChoosePhoto);
						return;
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}

		}
		// Item index 1 is "Take Photo"; any other index opens the gallery.
		final CharSequence[] items = { "Photo Lib", "Take Photo"};
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("choose picture")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(item == 1){
							Uri  photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									"tmp_contact_.jpg"));
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if(photoUri != null)
							{
								camera.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
							}

							camera.putExtra("return-data",true);
							mContext.startActivityForResult(camera, Activity_Tag_TakePhoto);
						}else{
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/jpeg");
							mContext.startActivityForResult(intent,Activity_Tag_ChoosePhoto);
						}

					}
				}).create();

		dlg.setCancelable(true);
		// Dismissing the dialog without choosing reports an error to native code and clears the
		// pending request.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Log.d("on cancel listener","on cancel listernner");
				try {
					if (m_imagePickerJson != null)
						m_imagePickerJson.put("error", "1");
				}catch (JSONException e){
					e.printStackTrace();
				}
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
			}
		});
		dlg.show();
	}

	/**
	 * Center-crops the image to the aspect ratio of want_width by want_height, scales it to that
	 * size and writes it as JPEG at quality 70. Example: a 4000x3000 source with 512x512 wanted
	 * has ratio 1.33 > 1.0, so a 3000-wide slice starting at x = 2000 - 1500 = 500 is scaled by
	 * 512/3000 ≈ 0.171 to 512x512. Returns false on file errors; missing or non-numeric want
	 * fields throw.
	 */
	public boolean saveBitmap(Bitmap bitMap,String filePath) throws IOException, NumberFormatException, JSONException{
		File myCaptureFile = new File(filePath);

		try {
			int bitMapWidth = bitMap.getWidth();
			int bitMapHeight = bitMap.getHeight();

			int wantWidth = Integer.parseInt(m_imagePickerJson.getString("want_width"));
			int wantHeight = Integer.parseInt(m_imagePickerJson.getString("want_height"));

			Log.d("sss","Majiang bitMapWidth="+bitMapWidth+" bitMapHeight="+bitMapHeight+" wantWidth="+wantWidth+" wantHeight="+wantHeight);

			// A want_width of 0 keeps the source size, so the ratios match and the scale is 1.
			if(wantWidth == 0){
				wantWidth = bitMapWidth;
				wantHeight = bitMapHeight;
			}
			Bitmap realBitMap ;

			Matrix matrix = new Matrix();
			double firstRato = bitMapWidth*1.0/bitMapHeight;
			double lastRato = wantWidth*1.0/wantHeight;
			if(firstRato > lastRato){
				// source is wider than wanted: crop width around the center
				int theWidthCut = (int)(bitMapHeight*lastRato);

				float theWidthPercent = wantHeight*1.0f/bitMapHeight;
				matrix.postScale(theWidthPercent,theWidthPercent);
				Log.d("sss","Majiang 1111111 theWidthCut="+theWidthCut);

				realBitMap = Bitmap.createBitmap(bitMap,(int)(bitMapWidth/2.0f-theWidthCut/2.0f),0,theWidthCut,bitMapHeight,matrix,true);
			}else{
				// Source as tall as or taller than the wanted ratio: the crop is centered
				// vertically instead. Example: 3000x4000 to 512x512 keeps 3000 rows starting at y
				// = 2000 - 1500 = 500, scaled by 512/3000.
				float theHeightPercent = wantWidth*1.0f/bitMapWidth;
				matrix.postScale(theHeightPercent, theHeightPercent);
				int theHeightCut =(int) (bitMapWidth/lastRato);
				Log.d("sss","Majiang 22222 theHeightCut="+theHeightCut);

				realBitMap = Bitmap.createBitmap(bitMap,0,(int)(bitMapHeight/2-theHeightCut/2),bitMapWidth,theHeightCut,matrix,true);
			}

			// try-with-resources closes the file even when compress throws.
			try (FileOutputStream out = new FileOutputStream(myCaptureFile)) {
				if (realBitMap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
					out.flush();
				}
			}
			realBitMap.recycle();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the whole stream into memory in 1024-byte chunks until read returns -1; the input
	 * stream is closed even if reading fails, so callers must not reuse it.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	/**
	 * Returns null for null bytes; otherwise decodes with the given options, or with defaults when
	 * opts is null. BitmapFactory also returns null when the bytes cannot be decoded.
	 */
	public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			}
			else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,null);
			}
		}
		return null;
	}
}
