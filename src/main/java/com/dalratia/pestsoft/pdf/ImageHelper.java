/*
 * Turns an image file or stream into a PDImageXObject bound to the given document, so
 * PageContentHelper can draw attachments.
 */
package com.dalratia.pestsoft.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageHelper {

  /**
   * Chooses the decoder by a case-sensitive extension check. ".png" goes through an Android Bitmap
   * into a lossless image, and ".jpg" is embedded straight from the file. Any other path returns
   * null, which layoutImages skips.
   */
  static PDImageXObject getImage(String path, PDDocument document) throws IOException {
    PDImageXObject image = null;
    if(path.endsWith(".png")) {
      try (InputStream in = new FileInputStream(path)) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        image = LosslessFactory.createFromImage(document, bitmap);
      }
    } else if (path.endsWith(".jpg")) {
      try (InputStream in = new FileInputStream(path)) {
        image = JPEGFactory.createFromStream(document, in);
      }
    }
    return image;
  }

  /**
   * Always lossless. The caller keeps ownership of the stream, which is not closed here.
   */
  static PDImageXObject getImage(InputStream stream, PDDocument document) throws IOException {
    Bitmap bitmap = BitmapFactory.decodeStream(stream);
    return LosslessFactory.createFromImage(document, bitmap);
  }
}
