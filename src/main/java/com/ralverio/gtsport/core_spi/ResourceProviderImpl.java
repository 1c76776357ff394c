/*
 * Looks up raw Android resources by name in the app package and returns each one's full contents
 * as a byte array. There are two ways in: `resource` works synchronously, and `fetchResource`
 * hands its result to a completion callback. Both resolve the name with `getIdentifier` under the
 * "raw" type and share `readStream` to drain the opened stream. A missing resource or a read error
 * gives null instead of an exception.
 */
package com.ralverio.gtsport.core_spi;

import android.content.Context;
import android.util.Log;

import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.core.ResourceHandler;
import com.ralverio.gtsport.core.ResourceProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves raw resources by name; the type and extension arguments are never read, only the name picks
 * the resource.
 */
public class ResourceProviderImpl extends ResourceProvider
{
  private Context mContext;
  private MainActivity activity;

  public ResourceProviderImpl(MainActivity activity, Context context)
  {
    this.mContext = context;
    this.activity = activity;
  }

  /**
   * Copies the stream in 256-byte chunks until `read` returns a non-positive count; a 600-byte
   * resource takes reads of 256, 256 and 88, then -1 ends the loop.
   */
  private byte[] readStream(InputStream stream) throws IOException
  {
    byte[] buf = new byte[256];
    // Closing the buffered wrapper closes the resource's stream too, also when a read throws.
    try (BufferedInputStream input = new BufferedInputStream(stream)) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      int n = 0;
      while ((n = input.read(buf)) > 0) {
        output.write(buf, 0, n);
      }

      return output.toByteArray();
    }
  }

  @Override
  public void fetchResource(final String name, String type, final ResourceHandler completion)
  {
    // The lookup, the read and the completion call all run on the UI thread through the activity,
    // so the callback must not assume the caller's thread.
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int identifier = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
        // `getIdentifier` returns 0 when no resource matches, so any identifier below 1 is treated
        // as not found and reported as null.
        if (identifier < 1) {
          Log.e("ResourceProviderImpl", "Failed to find resource: " + name);
          completion.onComplete(null);
          return;
        }

        InputStream rawStream = mContext.getResources().openRawResource(identifier);
        try {
          completion.onComplete(readStream(rawStream));
        } catch (IOException exception) {
          Log.e("ResourceProviderImpl", "fetchResource IOException", exception);
          completion.onComplete(null);
        }
      }
    });

  }

  /**
   * Synchronous counterpart of `fetchResource`: it runs on the caller's thread and returns null
   * both for an unknown name and for an `IOException`.
   */
  @Override
  public byte[] resource(String resourceReference, String extension) {
    try {
      int identifier = mContext.getResources().getIdentifier(resourceReference, "raw", mContext.getPackageName());
      if (identifier < 1) {
        Log.e("ResourceProviderImpl", "Failed to find resource: " + resourceReference);
        return null;
      }
      InputStream rawStream = mContext.getResources().openRawResource(identifier);
      return readStream(rawStream);
    } catch (IOException exception) {
      exception.printStackTrace();
    }

    return null;
  }

}
