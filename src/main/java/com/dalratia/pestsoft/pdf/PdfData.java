/*
 * Plain holders for report content. ActionData groups TrapActionData, which groups Data entries
 * whose values are text with optional image attachments, and RowData carries one summary-table
 * row. PageContentHelper reads their fields directly.
 */
package com.dalratia.pestsoft.pdf;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

class PdfData {

  /**
   * A key with one or more text values. Both constructors seed the first value, which
   * showActionTable uses to measure the space a group needs.
   */
  static class Data {
    String key;
    ColorHelper color = ColorHelper.BLACK;
    List<Pair<String, List<AttachmentData>>> values = new ArrayList<>();

    Data(String key, String value) {
      this.key = key;
      values.add(new Pair<>(value, new ArrayList<AttachmentData>()));
    }

    Data(String key, String value, List<AttachmentData> imagePaths) {
      this.key = key;
      values.add(new Pair<>(value, imagePaths));
    }

    void add(String value) {
      values.add(new Pair<>(value, new ArrayList<AttachmentData>()));
    }

    void add(String value, List<AttachmentData> imagePaths) {
      values.add(new Pair<>(value, imagePaths));
    }

    void color(ColorHelper color) {
      this.color = color;
    }
  }

  static class AttachmentData {
    String title;
    /**
     * A file path handed to ImageHelper, so only ".png" or ".jpg" endings produce an image.
     */
    String image;

    AttachmentData(String title, String image) {
      this.title = title;
      this.image = image;
    }
  }

  static class TrapActionData {
    String title;
    List<Data> data = new ArrayList<>();

    TrapActionData(String title) {
      this.title = title;
    }

    void add(Data data) {
      this.data.add(data);
    }

    /**
     * Linear scan comparing keys with equals; a stored null key throws NullPointerException.
     */
    boolean contains(String key) {
      for (Data data : data) {
        if (data.key.equals(key)) {
          return true;
        }
      }
      return false;
    }
  }

  static class ActionData {
    String title;
    ColorHelper color;
    List<TrapActionData> data = new ArrayList<>();

    ActionData(String title, ColorHelper color) {
      this.title = title;
      this.color = color;
    }

    void add(TrapActionData data) {
      this.data.add(data);
    }

    void addAll(List<TrapActionData> data) {
      this.data.addAll(data);
    }
  }

  static class RowData {
    String[] text;
    ColorHelper color;
    int statusTypeId;

    /**
     * Builds the four cells createRow expects. The last is number/value2 as a truncated whole
     * percent, so 3 of 8 gives "37%". With value2 zero, float division yields Infinity or NaN,
     * which cast to Integer.MAX_VALUE or 0.
     */
    RowData(long number, String title, String value1, long value2, ColorHelper color, int statusTypeId) {
      this.text = new String[] {String.valueOf(number), title, value1, ((int) (((float) number / (float) value2) * 100)) + "%"};
      this.color = color;
      this.statusTypeId = statusTypeId;
    }

    RowData(long number, String title, String value, long value2, ColorHelper color) {
      this.text = new String[] {String.valueOf(number), title, value, ((int) (((float) number / (float) value2) * 100)) + "%"};
      this.color = color;
      this.statusTypeId = 0;
    }
  }
}
