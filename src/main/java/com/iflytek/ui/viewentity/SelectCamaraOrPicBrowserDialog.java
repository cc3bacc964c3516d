/*
 * A bottom popup lets the user take a photo or pick one from the gallery, runs the image through
 * the system crop activity, and hands the cropped Bitmap to an OnSelectListener. show() builds the
 * dialog on demand, and a click starts the camera or the picker with a request code. The host
 * Activity must forward its onActivityResult calls here. A capture result goes straight to
 * cropping, a pick is first copied into a JPEG file and then cropped, and the crop result is
 * decoded and delivered. mCurPicFile is the file shared by all three steps, and the Context must
 * be an Activity because results are started through it.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.essentialring.R;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.utility.internal.SimSlotChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SelectCamaraOrPicBrowserDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult tells apart, so the host must pass them through
     * unchanged.
     */
    public static final int TAKE_BIG_PICTURE = 501;
    public static final int CROP_BIG_PICTURE = 502;
    public static final int CHOOSE_BIG_PICTURE = 503;
    private Context mContext;
    private BaseDialog mDialog;
    private View mRoot; 
    private View mSelectCamara;
    private View mSelectPicBrowser;
    private View mCancel;
    private OnSelectListener mListener;
    /**
     * Set when a capture or pick starts; it is the camera's output, the copy of a picked image,
     * and the crop's input and output.
     */
    private File mCurPicFile = null;
    /**
     * Crop output size in pixels, used with a fixed 1:1 aspect by every crop call.
     */
    private int mPicWidth = 100;
    private int mPicHeight = 100;
    public interface OnSelectListener{
        /**
         * 选择图片成功
         * @param bitmap 图片
         */
        void onSelectPicSuccess (Bitmap bitmap);
    }   
    /**
     * The picture width and height become the crop output size. The context is later cast to
     * Activity, so any other Context fails at that cast.
     */
    public SelectCamaraOrPicBrowserDialog(Context context, String token, int picWidth, int picHeight) {
        mContext = context;
        mPicWidth = picWidth;
        mPicHeight = picHeight;
    }    
    /**
     * 创建对话框
     */
    private void createDialog() {
        View view = null;       
        view = LayoutInflater.from(mContext).inflate(R.layout.select_camara_or_picbrowser_dialog, null);
        mRoot = view.findViewById(R.id.root);
        // A tap on the root matches no case in onClick, so it only dismisses the dialog.
        mRoot.setOnClickListener(this);
        mSelectCamara = view.findViewById(R.id.select_camara);
        mSelectPicBrowser = view.findViewById(R.id.select_pic_browser);
        mCancel = view.findViewById(R.id.select_cancel);
        mSelectCamara.setOnClickListener(this);
        mSelectPicBrowser.setOnClickListener(this);
        mCancel.setOnClickListener(this);       
        mDialog = new BaseDialog(mContext);
        mDialog.setContentView(view);
        mDialog.getWindow().setWindowAnimations(R.style.dialog_pop_anim); // 添加动画
        mDialog.setCancelable(true);
        // The back key closes the dialog, but outside touches do not; taps on the root view close
        // it through onClick instead.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(this); 
    }
    public void setListener(OnSelectListener listener) {
        mListener = listener;
    }
    
    /**
     * 裁剪图片
     */
    private void cropImageUri(Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
    	
    	try {
    		
    		// Starts the crop activity by its action string; if no app handles it, the catch below
    		// shows a toast.
    		Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // Only non-legacy devices ask the crop to write into the same Uri; legacy devices get
            // no "output" extra and receive the cropped bitmap in the result Intent instead.
            if (!SimSlotChecker.isLegacyDevice()) {
            	intent.putExtra("output", uri);
			}
        	// On non-legacy devices no bitmap is returned in the Intent; the result is read from the
        	// file afterwards, which keeps large images out of the Intent.
        	intent.putExtra("return-data", SimSlotChecker.isLegacyDevice());
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            
        	((Activity) mContext).startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			toast(R.string.start_crop_failed);
		}
    }
    /**
     * 从内容提供者获得图片
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
	  Bitmap bitmap = null;
	  InputStream input = null;
	  
	  ContentResolver cr = mContext.getContentResolver();
	  try {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The second decode repeats these options, adding only a sample size.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
		options.inPurgeable = true;
    	options.inInputShareable = true;
        // A missing file or Uri throws FileNotFoundException, which returns null without the
        // failure toast.
        input = cr.openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, options);  
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return null;
      } 
      catch (OutOfMemoryError oe) {
    	  // 内存不足时按缩小的采样率重新解码
		  try {
			if (input != null) {
				input = null;
				input = cr.openInputStream(uri);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
			options.inPurgeable = true;
	    	options.inInputShareable = true;
			// A sample size of 4 quarters each side; a 4000x3000 image decodes to 1000x750, about
			// one sixteenth of the pixels.
			options.inSampleSize = 4;
	        bitmap = BitmapFactory.decodeStream(input, null, options); 
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		  } catch (OutOfMemoryError e) {
			// A second out-of-memory error shows the toast and returns here, so the null check
			// below does not toast again.
			this.toast(R.string.get_pic_failed);
			return null;
		  }
  	  }finally{
		  // Closes whichever stream is current, the first or the reopened one.
		  if(input!=null){
			  try {
				  input.close();
				  input = null;
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
	  }
	  
	  // Covers streams BitmapFactory could not decode, which yield null without throwing.
	  if(bitmap==null){
		  this.toast(R.string.get_pic_failed);
	  }
	  return bitmap;
	}
    /**
     * 关闭对话框
     */
    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        	// Clearing the field makes the next show() inflate a fresh dialog.
        	mDialog = null;
        }
    }
    
    
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Produces "IMG_" plus date and time to the second and ".jpg"; two calls in the same
        // second give the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }
    /**
     * 从相机获取图片
     */
    private void getPicFromCapture() {
        // The photo file lives on external storage, so capture is offered only while it is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCurPicFile = new File(PathManager.getInstance().ensureCropImgDir(),getPhotoFileName());
            try {
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	// With EXTRA_OUTPUT the camera writes the full-size photo into mCurPicFile instead
            	// of returning a thumbnail in the result.
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurPicFile));
            	((Activity) mContext).startActivityForResult(intent, TAKE_BIG_PICTURE);
			} catch (Exception e) {
				toast(R.string.cant_open_camera);
			}        
        } else {
        	toast(R.string.sd_inexistence_tips);
        }
    }
    /**
     * 从内容提供者选择图片
     */
    private void getPicFromContent(int aspectX, int aspectY, int width, int height) {
    	try {
    		Intent intent = getPhotoPickIntent(aspectX, aspectY, width, height);
        	((Activity) mContext).startActivityForResult(intent, CHOOSE_BIG_PICTURE);
		} catch (Exception e) {
			toast(R.string.cant_open_DCIM);
		}   	
    }     
    public final Intent getPhotoPickIntent(int aspectX, int aspectY, int width, int height) {
    	// Chooses the file the picked image will be copied into before cropping.
    	mCurPicFile = new File(PathManager.getInstance().ensureCropImgDir(), getPhotoFileName());
    	Intent intent = null;
    	if (!SimSlotChecker.isLegacyDevice()) {
    		// Non-legacy devices pick from the MediaStore images table; legacy devices use a
    		// generic image content chooser.
    		intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
		}
        return intent;
    }
    /**
     * 拍照、选图或裁剪结束回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and nothing is delivered.
        if(resultCode == Activity.RESULT_OK) {
        	if (requestCode == TAKE_BIG_PICTURE) {
        		if(mCurPicFile == null) {
                	toast(R.string.start_crop_failed);
                   
                	
                }else {
                	// The captured file is cropped in place, since cropImageUri uses the same Uri
                	// for input and, on non-legacy devices, output.
                	cropImageUri(Uri.fromFile(mCurPicFile), 1, 1, mPicWidth, mPicHeight, CROP_BIG_PICTURE);
                }
        	}else if (requestCode == CHOOSE_BIG_PICTURE) {
        		if(mCurPicFile == null) {
        			toast(R.string.start_crop_failed);
		        }
		        else if (!SimSlotChecker.isLegacyDevice()) {
		        	// If mCurPicFile already decodes, that image goes to the listener without a
		        	// crop step.
		        	Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(mCurPicFile));
		        	if (bitmap != null) {
		        		if (mListener != null) {
                            mListener.onSelectPicSuccess(bitmap);
		        		}
		        	}else{
		        		// Otherwise the picked content Uri is decoded and re-saved as a JPEG at
		        		// quality 100 into mCurPicFile, so the crop gets a file Uri.
		        		if (data != null) {
		        			try {
								bitmap = decodeUriAsBitmap(data.getData());

								FileOutputStream stream = new FileOutputStream(mCurPicFile);
								
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								stream.close();
								bitmap.recycle();
							} catch (Exception e) {
								e.printStackTrace();
								toast(R.string.start_crop_failed);
								
							}
		        			cropImageUri(Uri.fromFile(mCurPicFile), 1, 1, mPicWidth, mPicHeight, CROP_BIG_PICTURE);
						}
		        	}
				}else {
					try {
						
						// Legacy devices always copy the picked image to mCurPicFile before
						// cropping.
						Bitmap bitmap = decodeUriAsBitmap(data.getData());
						FileOutputStream stream = new FileOutputStream(mCurPicFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						
						stream.close();
						bitmap.recycle();
						
					} catch (Exception e) {
						e.printStackTrace();
						toast(R.string.start_crop_failed);
						
					}														
					cropImageUri(Uri.fromFile(mCurPicFile), 1, 1, mPicWidth, mPicHeight, CROP_BIG_PICTURE);
				}
        	}else if (requestCode == CROP_BIG_PICTURE) {
                if (mCurPicFile == null) {
                	toast(R.string.start_crop_failed);
                } else {
                	// On non-legacy devices the crop result is read back from mCurPicFile rather than
                	// from the returned Intent, because "return-data" is false; legacy devices return it
                	// in the Intent.
                	Bitmap bitmap = null;
                	if (!SimSlotChecker.isLegacyDevice()) {
                		bitmap = decodeUriAsBitmap(Uri.fromFile(mCurPicFile));
                	} else if (data != null) {
                		// With return-data set, the crop activity puts the cropped bitmap in the
                		// "data" extra.
                		bitmap = data.getParcelableExtra("data");
                	}
                    // With no listener, the cropped bitmap is simply dropped.
                    if (bitmap != null && mListener != null) {
                    	mListener.onSelectPicSuccess(bitmap);                    	                       
                    }
                }
			}
        } 
    }
    @Override
    public void onClick(View v) {
        // Without a listener nothing could receive a picture, so any click just closes the dialog.
        if(mListener == null){
            dismiss();
            return;
        }
        switch (v.getId()) {
        case R.id.select_camara:  {
        	getPicFromCapture();
            break;
        }
        case R.id.select_pic_browser:  {
        	getPicFromContent(1, 1, mPicWidth, mPicHeight);
            break;
        }    
        default:
            break;
        }
        // Every handled click, including cancel, closes the dialog once the camera or picker has
        // been started.
        dismiss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        
    }
    /**
     * 显示对话框
     */
    public void show() {
        // Builds the dialog on first use and again after each dismiss, because dismiss() clears
        // mDialog.
        if (mDialog == null) {
            createDialog();
        }
        mDialog.show();
    }
    
    public final void toast(int strId) {
		// Uses a long duration and does nothing when there is no context.
		if (mContext != null) {
			Toast.makeText(mContext, strId, Toast.LENGTH_LONG).show();			
		}
	}
}
