package com.dormedor.aam.services.loader;

import android.content.Context;

import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * LIFileLoader is used to download any kind of file from the web and store it locally into the provided cacheDir
 *
 */
public class LIFileLoader extends LIDataLoader {

   private static final String CLASSTAG = LIFileLoader.class.getSimpleName();

   public LIFileLoader(Context context) {
      super(context);

      // Caching is turned off because the downloaded file itself is the stored copy; storeOnCache
      // does nothing here.
      this.setCacheEnabled(false);
   }

   @Override
   protected Object downloadData() {

      // Stays null when the URL is malformed, the output file can't be created, opening the
      // stream fails before the file is made, or the copy fails.
      File ret = null;

      URL url = null;

      try {
         url = new URL(getSource());
      } catch (MalformedURLException ex) {
         Log.e(CLASSTAG, ex.getMessage(), ex);
      }

      if (url != null) {
         BufferedInputStream in = null;
         BufferedOutputStream out = null;

         byte data[] = new byte[1024];
         try {
            in = new BufferedInputStream(url.openStream(), LIConstants.IO_BUFFER_SIZE);
            // The file is created only after the remote stream opens, so an unreachable URL leaves
            // no empty file behind.
            ret = LIFileManager.createOutputFile(getContext(),
                  this.getCacheName(), this.getCacheType());
            if (ret != null) {
               out = new BufferedOutputStream(new FileOutputStream(ret));

               int bytesRead;
               // Copies in 1024-byte chunks until read returns -1 at end of stream.
               while ((bytesRead = in.read(data)) > 0) {
                  out.write(data, 0, bytesRead);
               }

            }

         } catch (FileNotFoundException ex) {
            Log.e(CLASSTAG, ex.getMessage(), ex);
            message = ErrorMessage.ERROR;
         } catch (IOException ex) {
            Log.e(CLASSTAG, ex.getMessage(), ex);
            // A copy broken off partway leaves no file to be taken as complete.
            if (ret != null) {
               ret.delete();
               ret = null;
            }
            message = ErrorMessage.ERROR;
         } finally {
            // The output is flushed and closed before the input so buffered bytes reach the file.
            if (out != null) {
               try {
                  out.flush();
                  out.close();
               } catch (IOException ex) {
                  Log.e(CLASSTAG, ex.getMessage(), ex);
               }
            }

            if (in != null) {
               try {
                  in.close();
               } catch (IOException ex) {
                  Log.e(CLASSTAG, ex.getMessage(), ex);
               }
            }

         }
      }

      return ret;
   }

   @Override
   protected Object getFromCache() {
      return LIResourceManager.getFile(this.getContext(), this.getCacheName());
   }

   @Override
   protected void storeOnCache(Object obj) {
      /*
       * Do nothing. The file storing is performed in downloadData to avoid
       * copy the entire file in memory.
       */
   }

   @Override
   protected Object process(InputSource is) {

      return null;
   }
}
