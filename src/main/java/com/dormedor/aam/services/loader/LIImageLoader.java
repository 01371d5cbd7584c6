/*
 * Downloads an image from the loader's source and wraps the decoded bitmap in a drawable built
 * with the context's resources. Cache reads and writes go through the resource manager under the
 * loader's cache name and type. The constructor turns caching off. process yields null because
 * images are not parsed from an input source.
 */
package com.dormedor.aam.services.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;

public class LIImageLoader extends LIDataLoader {

   private static final String CLASSTAG = LIImageLoader.class.getSimpleName();

   public LIImageLoader(Context context) {
      super(context);

      this.setCacheEnabled(false);
   }

   @Override
   protected Object downloadData() {
      // Stays null when the source is null, the stream decodes to no bitmap, or reading fails with
      // an I/O error, so callers get null instead of an exception.
      BitmapDrawable drawable = null;
      try {
         BufferedInputStream bufferedStream = null;
         if (getSource() != null) {

            bufferedStream = new BufferedInputStream(getInputStream(), LIConstants.IO_BUFFER_SIZE);
            Bitmap bmp = LIUtils.getBitmap(getContext(), bufferedStream);

            if (bmp != null) {
               drawable = new BitmapDrawable(getContext().getResources(), bmp);
            }

            if (bufferedStream != null) {
               bufferedStream.close();
            }

         }
      } catch (IOException ioException) {
         Log.e(CLASSTAG, ioException.getMessage(), ioException);
      } finally {
         // Runs whether the download succeeded or failed, so the client's connection manager is
         // shut down and the field cleared every time.
         if (httpClient != null) {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
         }
      }

      return drawable;
   }

   @Override
   public Drawable getFromCache() {
      return LIResourceManager.getImage(getContext(), getCacheName());
   }

   @Override
   protected void storeOnCache(Object obj) {
      // The cast expects the same Drawable type that downloadData returns.
      LIResourceManager.cacheImage(getContext(), ((Drawable) obj),
            this.getCacheName(), this.getCacheType());
   }

   @Override
   protected Object process(InputSource is) {
      return null;
   }




}
