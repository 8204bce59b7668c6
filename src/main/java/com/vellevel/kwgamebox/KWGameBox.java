/*
 * Android activity base for a Cocos2d-x game that runs platform tasks on the main thread and
 * drives a camera or album image picker. onCreate fills a static table with five message handlers,
 * whose indexes become the msgID values, and creates a Handler. Each static entry point builds a
 * Message whose what is one of those indexes and posts it, and handleKWMessage dispatches it by
 * index. The picker runs pickImage, pickImageHandler, onActivityResult, startPhotoCrop, then
 * onActivityResult again, and reports 0, 1 or 2 to native code through imagePickerResultJNI.
 * Registered KWGameBoxChild objects receive pause, resume and unclaimed activity results.
 */
package com.vellevel.kwgamebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class KWGameBox extends Cocos2dxActivity 
{
	/**
	 * Capacity of m_msgHandler: registerMessageHandler returns -1 once it is full, and
	 * handleKWMessage drops what values outside 0 to 99.
	 */
	static final int MAX_MESSAGE_HANDLER = 100;
	/**
	 * Children registered beyond this many are dropped without any signal.
	 */
	static final int MAX_CHILDREN = 100;
	
	/**
	 * Next free slot in m_msgHandler, which is also the count of handlers registered so far.
	 */
	static int m_msgHandlerId;
	static KWMessageHandler m_msgHandler[];
	/**
	 * Created in onCreate, and every static entry point posts to it, so those entry points must
	 * not run before onCreate.
	 */
	private static Handler handler;
	
	static int m_kwgameboxChildrenNum;
	/**
	 * Children in registration order. onPause, onResume and onActivityResult walk only the first
	 * m_kwgameboxChildrenNum entries.
	 */
	static KWGameBoxChild m_kwgameboxChildren[];
	
	/**
	 * Set in onCreate; the static getScreenDPI reaches the activity through it.
	 */
	public static KWGameBox instance;
	
	private Cocos2dxGLSurfaceView mGLView;

	/**
	 * Native callback that ends each image pick; onActivityResult documents the result codes.
	 */
	native void imagePickerResultJNI(int result);
	
    // ====== Handle activity on create and layout on create ====== //
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        
        // ====== Initialize message handling ====== //
        m_kwgameboxChildren = new KWGameBoxChild[MAX_CHILDREN];
        // Each onCreate starts both tables empty, so children and handlers registered by an
        // earlier activity instance are dropped.
        m_kwgameboxChildrenNum = 0;
        
        m_msgHandler = new KWMessageHandler[MAX_MESSAGE_HANDLER];
        m_msgHandlerId = 0;
        // Because m_msgHandlerId was just reset, these five registrations get indexes 0 to 4 in
        // this order: open URL, disable screensaver, enable screensaver, pick image, scale image.
        msgID_OPEN_URL = registerMessageHandler(new KWMessageHandler() 
        {
            public void handleMessage(Message msg) 
            {
            	openURLHandler(msg);
            }
        });
        msgID_DISABLE_SCREENSAVER = registerMessageHandler(new KWMessageHandler() 
        {
            public void handleMessage(Message msg) 
            {
            	disableScreenSaverHandler(msg);
            }
        });
        msgID_ENABLE_SCREENSAVER = registerMessageHandler(new KWMessageHandler() 
        {
            public void handleMessage(Message msg) 
            {
            	enableScreenSaverHandler(msg);
            }
        });
        msgID_ImagePicker_PickImage = registerMessageHandler(new KWMessageHandler() 
        {
            public void handleMessage(Message msg) 
            {
            	pickImageHandler(msg);
            }
        });
        msgID_ImagePicker_ScaleImage = registerMessageHandler(new KWMessageHandler() 
        {
            public void handleMessage(Message msg) 
            {
            	scaleImageFileHandler(msg);
            }
        });
        
        // Dispatches messages to the registered message handlers
        handler = new Handler() {
            // A Handler built with no arguments binds to the Looper of the thread that creates it,
            // here the main thread, so handlers run there whichever thread posted the message.
            public void handleMessage(Message msg) { KWGameBox.this.handleKWMessage(msg); }
        };
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		return glSurfaceView;
	}

	/**
	 * Public and static, so views added to it from anywhere are drawn over the GL surface, which
	 * is added first.
	 */
	public static RelativeLayout rootLayout;
	@Override
	public ViewGroup onCreateLayout(Cocos2dxGLSurfaceView surfaceView) 
    {
        // Create a RelativeLayout
        rootLayout = new RelativeLayout(this);

        // Add the surface view to root layout
        rootLayout.addView(surfaceView);

        return rootLayout;
	}
    
    public static void registerKWGameBoxChild(KWGameBoxChild child)
    {
    	// A child past MAX_CHILDREN is ignored, and the caller is not told.
    	if(m_kwgameboxChildrenNum < MAX_CHILDREN)
    	{
        	m_kwgameboxChildren[m_kwgameboxChildrenNum] = child;
         	m_kwgameboxChildrenNum++;
    	}
    }
    
    public static int registerMessageHandler(KWMessageHandler msgHandler)
    {
    	if(m_msgHandlerId >= MAX_MESSAGE_HANDLER)
    		return -1;
    	
    	m_msgHandler[m_msgHandlerId] = msgHandler;
    	m_msgHandlerId++;
    	
    	// Returns the slot just filled, so the first registration after onCreate's five gets index
    	// 5.
    	return m_msgHandlerId - 1;
    }

    public void sendKWMessage(Message msg)
    {
    	// The caller sets msg.what to an index from registerMessageHandler; the Handler then
    	// passes the message to handleKWMessage on the main thread.
    	handler.sendMessage(msg);
    }
    
    void handleKWMessage(Message msg)
    {
    	// Out-of-range what values, including -1 from a full registerMessageHandler, are silently
    	// dropped.
    	if((msg.what >= 0) && (msg.what < MAX_MESSAGE_HANDLER))
    	{
    		m_msgHandler[msg.what].handleMessage(msg);
    	}
    }
    
    // ====== Known message handling ====== //
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	// Native code receives 0 for cancel, 1 for a saved image and 2 for failure.
    	if(requestCode == activityRequestCode_PickImage_Camera)
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
            	Log.v("KWGameBox", "Camera OK");
    			// The camera was told to write to the URI stored by pickImageHandler, so that
    			// stored URI, not the result intent, is cropped.
    			startPhotoCrop(imagePicker_CameraCapturedFile, imagePicker_ImageSize);
    		}
    		else if(resultCode == Activity.RESULT_CANCELED)	// User canceled
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Camera: Canceled");
    			imagePickerResultJNI(0);
    		}
    		else	// Failed
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Camera: Failed");
    			imagePickerResultJNI(2);
    		}
    	}
    	else if(requestCode == activityRequestCode_PickImage_Album)
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
    			// The URI of the picked image comes back in the result intent.
    			Uri srcFileUri = data.getData();
            	Log.v("KWGameBox", "Album file:" + srcFileUri);
    			startPhotoCrop(srcFileUri, imagePicker_ImageSize);
    		}
    		else if(resultCode == Activity.RESULT_CANCELED)	// User canceled
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Album: Canceled");
    			imagePickerResultJNI(0);
    		}
    		else	// Failed
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Album: Failed");
    			imagePickerResultJNI(2);
    		}
    	}
    	else if(requestCode == activityRequestCode_PickImage_Crop)
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
    	        Bundle extras = data.getExtras();
    	        // startPhotoCrop asks for return-data, so a successful crop carries the bitmap as
    	        // the data extra.
    	        if(extras != null && extras.getParcelable("data") != null)
   	            {
    	        	Bitmap bitmap = extras.getParcelable("data");
                	Log.v("KWGameBox", "ImagePicker: Cropped image file: w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
	                // Create a matrix for the manipulation
	            	Matrix matrix = new Matrix();
	                // Resize the bitmap
	            	matrix.postScale((float)imagePicker_ImageSize / bitmap.getWidth(), (float) imagePicker_ImageSize / bitmap.getHeight());
	            	// The matrix scales each axis to imagePicker_ImageSize separately: for size
	            	// 256, a 200x100 bitmap gets factors 1.28 and 2.56 and becomes 256x256.
	            	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	            	// Written as JPEG at quality 100 to the path that was given to pickImage.
	            	SaveBitmap(resizedBitmap, imagePicker_TargetFile, Bitmap.CompressFormat.JPEG, 100);
	            	imagePickerResultJNI(1);
   	            }
    	        else
    	        {
	            	Log.v("KWGameBox", "activityRequestCode_PickImage_Crop: No data");
    				imagePickerResultJNI(2);
    	        }
    		}
    		else if(resultCode == Activity.RESULT_CANCELED)	// User canceled
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Crop: Canceled");
    			imagePickerResultJNI(0);
    		}
    		else	// Failed
    		{
            	Log.v("KWGameBox", "activityRequestCode_PickImage_Crop: Failed");
    			imagePickerResultJNI(2);
    		}
    	}
    	else
    	{
    		// Request codes the picker does not use go to children in registration order, and the
    		// first child that returns true stops the walk.
    		for(int i = 0; i < m_kwgameboxChildrenNum; ++i)
        	{
        		if(m_kwgameboxChildren[i].handleActivityResult(requestCode, resultCode, data) == true)
        			break;
        	}
    	}
    }
    
    public static void exitApp() 
    {
        // Ends the process with status 0 without finishing the activity.
        System.exit(0);
    }
    
    /**
     * Returns year, 1-based month, day, 24-hour hour, minute, second, millisecond and day of week,
     * separated by single spaces without zero padding.
     */
    public static String getLocalTime() 
    {
    	String output = "";
		Calendar c = Calendar.getInstance();
    	output += c.get(Calendar.YEAR);
    	output += " " + (c.get(Calendar.MONTH) + 1);
    	output += " " + c.get(Calendar.DATE);
    	
    	output += " " + c.get(Calendar.HOUR_OF_DAY);
    	output += " " + c.get(Calendar.MINUTE);
    	output += " " + c.get(Calendar.SECOND);
    	output += " " + c.get(Calendar.MILLISECOND);
    	
    	// Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday through 6 for
    	// Saturday.
    	output += " " + (c.get(Calendar.DAY_OF_WEEK) - 1);
        return output;
    }

    // ====== Retrieve device information ====== //
    
    public static float getScreenDPI()
    {
    	// Goes through the static instance, so it needs onCreate to have run.
    	return instance.getScreenDPIInternal();
    }
    public float getScreenDPIInternal()
    {
    	DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    	// densityDpi is an int density bucket such as 160 or 480, widened to float.
    	return metrics.densityDpi;
    }
    
    // ====== Open URL implementation ====== //
    
    private static int msgID_OPEN_URL;
    /**
     * Posts the URL so that the browser intent starts on the main thread.
     */
    public static void openURL(String strURL)
    {
    	Message msg = new Message();
    	msg.what = msgID_OPEN_URL;
    	msg.obj = strURL;
    	handler.sendMessage(msg);
    }
    private void openURLHandler(Message msg)
    {
    	String strURL = (String)msg.obj;
    	// startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW for this
    	// URI.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		startActivity(browserIntent);
    }

    private static int msgID_DISABLE_SCREENSAVER, msgID_ENABLE_SCREENSAVER;
    public static void disableScreenSaver()
    {
    	Message msg = new Message();
    	msg.what = msgID_DISABLE_SCREENSAVER;
    	handler.sendMessage(msg);
    }
    private void disableScreenSaverHandler(Message msg)
    {
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void enableScreenSaver()
    {
    	Message msg = new Message();
    	msg.what = msgID_ENABLE_SCREENSAVER;
    	handler.sendMessage(msg);
    }
    private void enableScreenSaverHandler(Message msg)
    {
		// Clearing the flag lets the system turn the screen off again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ====== ImagePicker implementation ====== //
    
    // Message definitions
    private static int msgID_ImagePicker_PickImage, msgID_ImagePicker_ScaleImage;

    /**
     * Request codes for the three picker activities; onActivityResult tells the steps apart by
     * them and passes any other code to children.
     */
    private static int activityRequestCode_PickImage_Camera = 100001;
    private static int activityRequestCode_PickImage_Album = 100002;
    private static int activityRequestCode_PickImage_Crop = 100003;
    /**
     * Picker state shared between pickImageHandler and onActivityResult; a second pick started
     * before the first returns overwrites it.
     */
    private static int imagePicker_ImageSize;
    private static String imagePicker_TargetFile;
    private static Uri imagePicker_CameraCapturedFile;
    /**
     * Bundles the arguments and posts them; the activity launch happens in pickImageHandler on the
     * main thread.
     */
    public static void pickImage(String filePath, int imageSource, int imageSize, int imageType, float jpegCompressQuality)
    {
    	Message msg = new Message();
    	msg.what = msgID_ImagePicker_PickImage;
    	Bundle para = new Bundle();
    	para.putString("filePath", filePath);
    	para.putInt("imageSource", imageSource);
    	para.putInt("imageSize", imageSize);
    	para.putInt("imageType", imageType);
    	para.putFloat("jpegCompressQuality", jpegCompressQuality);
    	msg.obj = para;
    	handler.sendMessage(msg);
    }
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private void pickImageHandler(Message msg)
    {
    	Bundle para = (Bundle) msg.obj;
    	imagePicker_TargetFile = para.getString("filePath");
    	int imageSource = para.getInt("imageSource");
    	imagePicker_ImageSize = para.getInt("imageSize");
    	
    	int imageType = para.getInt("imageType");
    	float jpegCompressQuality = para.getFloat("jpegCompressQuality");
    	
    	// Source 1 means camera; every other value opens the photo album.
    	if(imageSource == 1)		// Camera
    	{
    		// Camera
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		// The camera is asked to write its photo to this fixed file in the root of external
    		// storage.
    		imagePicker_CameraCapturedFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ImagePickerCameraPhoto.jpg"));
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, imagePicker_CameraCapturedFile);
    		startActivityForResult(intent, activityRequestCode_PickImage_Camera);
        }
        else	// Album
        {
    		// Photo album
    		Intent intent = new Intent(Intent.ACTION_PICK, null);
    		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);	// "image/*"
    		startActivityForResult(intent, activityRequestCode_PickImage_Album);        	
        }
    }
    /**
     * Starts the system crop activity on the chosen image; its result returns with
     * activityRequestCode_PickImage_Crop.
     */
    private void startPhotoCrop(Uri uri, int imageSize)
    {
        Log.v("KWGameBox", "Start crop file: Size=" + imageSize);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);	// "image/*"
        intent.putExtra("crop", "true");
        // Aspect ratio is 1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output image size w:h
        intent.putExtra("outputX", imageSize);
        intent.putExtra("outputY", imageSize);
        // return-data asks for the cropped bitmap inside the result intent, where onActivityResult
        // reads it as the data extra.
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, activityRequestCode_PickImage_Crop);
    }

    // Sends a successful image picker result to JNI after a delay
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Schedules imagePickerResultJNI(1) on the single worker thread 12 seconds later, so the
     * callback runs off the main thread.
     */
    private void delaySendImagePickerResult(final int result)
    {
    	Runnable task = new Runnable() {
    		public void run() {
    			imagePickerResultJNI(1);
    		}
    	};    	
    	worker.schedule(task, 12, TimeUnit.SECONDS);		// Delay for 12 seconds
    }
    
    // ---------- Scale Image File ---------- //
    public static void scaleImageFile(String srcFile, String targetFile, int targetWidth, int targetHeight, float jpegCompressQuality)
    {
    	Message msg = new Message();
    	msg.what = msgID_ImagePicker_ScaleImage;
    	Bundle para = new Bundle();
    	para.putString("srcFile", srcFile);
    	para.putString("targetFile", targetFile);
    	para.putInt("targetWidth", targetWidth);
    	para.putInt("targetHeight", targetHeight);
    	para.putFloat("jpegCompressQuality", jpegCompressQuality);
    	msg.obj = para;
    	handler.sendMessage(msg);
    }
    private void scaleImageFileHandler(Message msg)
    {
    	Bundle para = (Bundle) msg.obj;
    	String srcFile = para.getString("srcFile");
    	String targetFile = para.getString("targetFile");
    	int targetWidth = para.getInt("targetWidth");
    	int targetHeight = para.getInt("targetHeight");
    	float jpegCompressQuality = para.getFloat("jpegCompressQuality");
    	
    	Bitmap bitmap = BitmapFactory.decodeFile(srcFile);
    	// A missing or undecodable source file returns without writing anything and without
    	// telling the caller.
    	if(bitmap == null)
    		return;
    	Log.v("KWGameBox", "Scale image file: from: w=" + bitmap.getWidth() + " h=" + bitmap.getHeight() + " to: w=" + targetWidth + " h=" + targetHeight);
    	// Create a matrix for the manipulation
    	Matrix matrix = new Matrix();
        // Resize the bitmap
    	matrix.postScale((float)targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
    	// Each axis scales on its own, so aspect ratio is not kept: 1000x500 to 100x100 uses
    	// factors 0.1 and 0.2.
    	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    	if(resizedBitmap != null)
    	{
    		Log.v("KWGameBox", "Save scaled image file: " + targetFile);
    		// Saved as JPEG at quality 100.
    		SaveBitmap(resizedBitmap, targetFile, Bitmap.CompressFormat.JPEG, 100);
    	}
    }
    
    // ---------- Save bitmap to file ---------- //
    public void SaveBitmap(Bitmap bitmap, String targetFile, Bitmap.CompressFormat format, int jpegCompressQuality)
    {
    	// Creates or overwrites targetFile; failures are only logged, so callers get no status
    	// back.
    	File f = new File(targetFile);
    	try {
    		FileOutputStream fOut = new FileOutputStream(f);
    		// compress takes a quality from 0 to 100, which lossless PNG ignores.
    		bitmap.compress(format, jpegCompressQuality, fOut);
    		fOut.flush();
    		fOut.close();
        	Log.v("KWGameBox", "SaveBitmap: OK");
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
        	Log.v("KWGameBox", "SaveBitmap: Failed");
    	} catch (IOException e) {
    		e.printStackTrace();
        	Log.v("KWGameBox", "SaveBitmap: Failed");
    	}
    }

    // ====== Pause and resume====== //
    @Override
    protected void onPause() 
    {
        super.onPause();
        
    	// Children are paused after the activity itself, in registration order.
    	for(int i = 0; i < m_kwgameboxChildrenNum; ++i)
    	{
    		m_kwgameboxChildren[i].onPause();
    	}
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Children are resumed after the activity itself, in registration order.
    	for(int i = 0; i < m_kwgameboxChildrenNum; ++i)
    	{
    		m_kwgameboxChildren[i].onResume();
    	}
    }
}
