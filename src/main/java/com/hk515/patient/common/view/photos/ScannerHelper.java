/*
 * Passes a file to the system media scanner through a MediaScannerConnection. scan stores the path
 * and MIME type and then connects; once the connection is up, the client scans the stored path.
 * The connection is dropped when the scan completes and when release is called.
 */
package com.hk515.patient.common.view.photos;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScannerHelper {
   private MediaScannerConnection scanner=null;
   private ScannerClient client=null;
   private String pendingPath=null;
   private String pendingMimeType=null;
   private String[] pendingPaths=null;

   public ScannerHelper(Context ctxt) {
        if (client==null) {
            client=new ScannerClient();
        }

        if (scanner==null) {
            scanner = new MediaScannerConnection(ctxt, client);
        }
   }

   public void scan(String path, String mimeType) {
       // The request is stored instead of scanned right away, because
       // MediaScannerConnection.scanFile works only after onMediaScannerConnected.
       pendingPath=path;
       pendingMimeType=mimeType;

       scanner.connect();
   }

    public void release(){
        scanner.disconnect();
    }

   class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
       @Override
       public void onMediaScannerConnected() {
            if (pendingPath!=null) {
                scanner.scanFile(pendingPath, pendingMimeType);
            }

            if (pendingPaths!=null) {
                for (String pendingPath : pendingPaths) {
                    scanner.scanFile(pendingPath, pendingMimeType);
                }
            }

            // The stored values are cleared after scanning, so each request is scanned only once.
            pendingPath=null;
            pendingMimeType=null;
            pendingPaths=null;
       }

       @Override
       public void onScanCompleted(String path, Uri uri) {
           scanner.disconnect();
       }
    }
}
