package com.iflytek.utility;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.iflytek.essentialring.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
	
	 static boolean  initialized = true;
	 static Context appContext;
	 private static Executor executor= Executors.newSingleThreadExecutor();
	 
	 /**
	  * Stores the context and initializes Fresco on the calling thread, so Fresco is ready
	  * when init returns.
	  */
	 public static void init(Context ctx){
		 // Kept static so setResourceImage can build URIs later; calling that before init fails on
		 // the null context.
		 appContext=ctx;
		 final Context context=ctx;
		 
		 Runnable r=new Runnable(){
			 @Override
			  public void run() {
				ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
						    .setDownsampleEnabled(true)
						    .setNetworkFetcher(new HttpUrlConnectionNetworkFetcher())
						    .build();
						Fresco.initialize(context, config);
			  } 
		 };
		 
		 r.run();
	 }
	 
	 public static void setResourceImage( SimpleDraweeView view, int resourceid){
		 if(view!=null)
		 if(resourceid<=0){
			 view.setImageURI((Uri) null);
			 view.setTag(R.id.ic__uri, null);
		 }else{
			    Uri uri = Uri.parse("res://" + appContext.getPackageName()+"/" + resourceid );
				Uri lastUri = (Uri) view.getTag(R.id.ic__uri);
				if (lastUri == null || uri == null || !uri.toString().equals(lastUri.toString())) {
					view.setImageURI(uri);
					view.setTag(R.id.ic__uri, uri);
				}
		}
	 }

	 /** Shows the image at the URL; null or empty clears the view. */
	 public static void display(SimpleDraweeView view, String url) {
		 if (view != null) {
			 view.setImageURI(url == null || url.length() == 0 ? null : Uri.parse(url));
		 }
	 }

}
