/*
 * Lays out a multi-page A4 report with PDFBox by moving one cursor (mTextX, mTextY) in PDF points
 * with the origin at bottom-left, so going down the page lowers mTextY. The public show methods
 * draw in call order onto the current page's stream. Each first calls ensure, so a block that
 * would cross the bottom margin starts on a new page. Text goes through writeText and the wrapping
 * helpers, which switch to a bundled TrueType font when Helvetica cannot measure a string. finish
 * must come last: it adds headers and numbered footers to every page, then saves and closes.
 */
package com.dalratia.pestsoft.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.util.List;

class PageContentHelper {

  private static final int MARGIN_TOP = 30;
  private static final int MARGIN_RIGHT = 30;
  private static final int MARGIN_BOTTOM = 30;
  private static final int MARGIN_LEFT = 60;

  private final PDDocument mDocument = new PDDocument();
  private final String[] mHeader;
  private final String[] mFooter;
  private final Context mContext;
  private PDPageContentStream mContentStream;
  private final float mPageWidth;
  private final float mPageHeight;
  private final float mContentWidth;
  private final float mContentHeight;

  /**
   * Shared cursor read by every drawing helper; callers set mTextX before measuring because wrap
   * widths depend on it.
   */
  private float mTextX;
  private float mTextY;

  /**
   * Stays null if the asset fails to load, since that failure is swallowed.
   */
  private PDFont mFallbackFont;

  private enum Alignment {
    LEFT,
    CENTER,
    RIGHT,
  }

  PageContentHelper(String[] header, String[] footer, Context context) throws IOException {
    mHeader = header;
    mFooter = footer;
    mContext = context;

    // For A4 (about 595 by 842 points) the content area is about 505 wide and 782 high after the
    // margins.
    final PDPage page = new PDPage(PDRectangle.A4);
    mDocument.addPage(page);
    final PDPageContentStream contentStream = new PDPageContentStream(mDocument, page);
    mContentStream = contentStream;
    mPageWidth = page.getMediaBox().getWidth();
    mPageHeight = page.getMediaBox().getHeight();
    mContentWidth = mPageWidth - MARGIN_LEFT - MARGIN_RIGHT;
    mContentHeight = mPageHeight - MARGIN_TOP - MARGIN_BOTTOM;

    try {
      mFallbackFont = PDType0Font.load(mDocument, context.getAssets().open("com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
    } catch (Exception ex) {}
  }

  /**
   * Runs only from finish. Places both header strings on one baseline at the top margin,
   * left-aligned from the left margin and right-aligned to the right content edge.
   */
  private void printHeader() throws IOException {
    mTextY = mContentHeight + MARGIN_BOTTOM;
    mTextX = MARGIN_LEFT;

    mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());
    writeText(PDType1Font.HELVETICA, 10, mHeader[0], Alignment.LEFT,false);

    mTextX += mContentWidth;
    writeText(PDType1Font.HELVETICA, 10, mHeader[1], Alignment.RIGHT,false);
  }

  /**
   * Draws three footer strings on baseline 20: left, centred over the content area with a page
   * counter appended (e.g. "Page 2/5" for the label "Page"), and right-aligned. mFooter needs
   * three entries.
   */
  private void printFooter(int page, int totalPages) throws IOException {
    mTextY = 20;
    mTextX = MARGIN_LEFT;

    mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());
    writeText(PDType1Font.HELVETICA, 10, mFooter[0], Alignment.LEFT,false);

    mTextX += mContentWidth / 2;
    String footer = mFooter[1] + " " + (page) + "/" + (totalPages);
    writeText(PDType1Font.HELVETICA, 10, footer, Alignment.CENTER,false);

    mTextX = MARGIN_LEFT + mContentWidth;
    writeText(PDType1Font.HELVETICA, 10, mFooter[2], Alignment.RIGHT,false);
  }

  /**
   * Draws the first-page block. data needs at least seven entries because index 6 is always read.
   */
  void showTextHeader(Bitmap logo, String[] data, boolean signDocument) throws IOException {
    if (logo != null) {
      double width = logo.getWidth();
      double height = logo.getHeight();
      double maxSize = 65;
      // Fits the logo into a 65-point square keeping its aspect ratio: a 200x100 bitmap gets scale
      // 0.325 and is drawn 65x32.5 at a fixed spot near the top right.
      double scale = Math.min(maxSize / width, maxSize / height);
      final PDImageXObject image = LosslessFactory.createFromImage(mDocument, logo);
      mContentStream.drawImage(image, 493, 767, (float) (width * scale), (float) (height * scale));
    }

    mTextX = mPageWidth - MARGIN_RIGHT;
    mTextY = 755;
    mTextX = MARGIN_LEFT;
    // Effective start for the text. Each line steps down by its font size plus the extra gap,
    // printing entries 0, 1, 2 and 6, then 3 and 4, then 5 only when signDocument is set.
    mTextY = 710;
    mTextY -= 4;
    writeText(PDType1Font.HELVETICA_BOLD, 12, data[0], true);
    mTextY -= 4;
    writeText(PDType1Font.HELVETICA, 10, data[1], true);
    mTextY -= 4;
    writeText(PDType1Font.HELVETICA, 10, data[2], true);
    mTextY -= 4;
    writeText(PDType1Font.HELVETICA, 10, data[6], true);
    mTextY -= 24;
    writeText(PDType1Font.HELVETICA, 10, data[3], true);
    mTextY -= 4;
    writeText(PDType1Font.HELVETICA, 10, data[4], true);
    mTextY -= 48;
    if (signDocument) {
      writeText(PDType1Font.HELVETICA_BOLD, 12, data[5], true);
    }
  }

  /**
   * Columns 1 and 2 are as wide as "0000" at 10 pt and column 4 as wide as "100%". The rest of the
   * content width is split evenly between text column 3 and bar column 5.
   */
  void showTable(List<List<PdfData.RowData>> data) throws IOException {
    float tableCol1Width;
    float tableCol2Width;
    float tableCol3Width;
    float tableCol4Width;
    float tableCol5Width;
    try {
      tableCol1Width = PDType1Font.HELVETICA.getStringWidth("0000") / 1000 * 10;
      tableCol2Width = PDType1Font.HELVETICA.getStringWidth("0000") / 1000 * 10;
      tableCol4Width = PDType1Font.HELVETICA.getStringWidth("100%") / 1000 * 10;
    } catch (Exception ex) {
      tableCol1Width = mFallbackFont.getStringWidth("0000") / 1000 * 10;
      tableCol2Width = mFallbackFont.getStringWidth("0000") / 1000 * 10;
      tableCol4Width = mFallbackFont.getStringWidth("100%") / 1000 * 10;
    }
    tableCol3Width = tableCol5Width = (mContentWidth - tableCol1Width - tableCol2Width - tableCol4Width) / 2;

    mTextY -= 40;
    float[] cols = {tableCol1Width, tableCol2Width, tableCol3Width, tableCol4Width, tableCol5Width};
    for (List<PdfData.RowData> section : data) {
      // Reserves the whole section, 18 points per row plus 12 after it. A section therefore moves
      // to a new page rather than splitting, unless it is taller than a page.
      ensure(section.size() * 18 + 12);
      for (PdfData.RowData entry : section) {
        createRow(cols, entry.text, entry.color);
        mTextY -= 18;
      }
      mTextY -= 12;
    }
    mTextY -= 60;
  }

  /**
   * Heading, gap, image and name take 20+10+30+20+10 = 90 points, matching the space reserved.
   * With setPos false the block sits at the left margin and mTextY is restored afterwards. A
   * following call with setPos true then draws beside it from the page centre at the same height
   * and leaves the cursor below.
   */
  void showSignatureHeader(String[] data, Bitmap sign, boolean setPos) throws IOException {
    ensure(90);

    mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());

    mTextX = MARGIN_LEFT;
    if (setPos) {
      mTextX = mPageWidth / 2;
    }

    float currentY = mTextY;
    mTextY -= 20;
    writeText(PDType1Font.HELVETICA_BOLD, 10, data[0], true);
    mTextY -= 30;

    if (sign != null) {
      PDImageXObject image = LosslessFactory.createFromImage(mDocument, sign);
      mContentStream.drawImage(image, mTextX, mTextY, 75, 20);
    }

    mTextY -= 20;
    writeText(PDType1Font.HELVETICA, 10, data[1], true);
    if (!setPos) {
      mTextY = currentY;
    }
  }

  void skipSpace(int size) {
    mTextY -= size;
  }

  /**
   * Estimates a value's height: 12 points per wrapped line of 8 pt text up to the right content
   * edge, plus the stacked image heights. Both parts depend on the current mTextX.
   */
  private int getNeededHeight(Pair<String, List<PdfData.AttachmentData>> data) throws IOException {
    int neededHeight;
    int textHeight = 12 * measureTextInside(PDType1Font.HELVETICA, 8, data.first, MARGIN_LEFT + mContentWidth);
    int imageHeight = layoutImages(data.second, true);
    neededHeight = textHeight + imageHeight;
    return neededHeight;
  }

  /**
   * Walks three levels: each action's coloured bold title, each trap group's title, then each Data
   * key at x=120 with its values wrapped from x=240. Before every heading or value it reserves the
   * height of the first value below it, so a title is not left alone at a page bottom.
   */
  void showActionTable(List<PdfData.ActionData> data) throws IOException {
    int neededHeight;
    for (final PdfData.ActionData actionData : data) {

      if (!actionData.data.isEmpty() && actionData.data.get(0).data.size() > 0 && actionData.data.get(0).data.get(0).values.size() > 0) {
        // Set before measuring so the estimate uses the same x=240 start the value is drawn from.
        // The two 12s cover the action title and its gap.
        mTextX = 240;
        neededHeight = getNeededHeight(actionData.data.get(0).data.get(0).values.get(0)) + 12 + 12;
      } else {
        neededHeight = 12;
      }
      ensure(neededHeight);
      mTextX = MARGIN_LEFT;
      mContentStream.setNonStrokingColor(actionData.color.toColor());
      writeText(PDType1Font.HELVETICA_BOLD, 12, actionData.title, true);
      mTextY -= 12;

      for (final PdfData.TrapActionData trapActionData : actionData.data) {
        if (trapActionData.data.size() > 0) {
          final PdfData.Data groupedTable = trapActionData.data.get(0);
          if (groupedTable.values.size() > 0) {
            mTextX = 240;
            neededHeight = getNeededHeight(groupedTable.values.get(0));
          } else {
            neededHeight = 12;
          }
        } else {
          neededHeight = 12;
        }
        ensure(neededHeight);
        mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());
        mTextX = MARGIN_LEFT;
        writeText(PDType1Font.HELVETICA, 8, trapActionData.title, true);
        mTextY -= 4;

        for (final PdfData.Data data2 : trapActionData.data) {
          if (data2.values.size() > 0) {
            mTextX = 240;
            neededHeight = getNeededHeight(data2.values.get(0));
          } else {
            neededHeight = 12;
          }
          ensure(neededHeight);
          mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());
          mTextX = 2 * MARGIN_LEFT;
          // Written without advancing, so the first value shares the key's baseline. An entry with
          // no values moves down 12 instead.
          writeText(PDType1Font.HELVETICA, 8, data2.key, false);

          if (data2.values.isEmpty()) {
            mTextY -= 12;
            continue;
          }
          for (final Pair<String, List<PdfData.AttachmentData>> value : data2.values) {
            if (data2.values.size() > 0) {
              mTextX = 240;
              neededHeight = getNeededHeight(value);
            } else {
              neededHeight = 12;
            }
            ensure(neededHeight);
            mContentStream.setNonStrokingColor(data2.color.toColor());
            mTextX = 240;
            writeTextInside(PDType1Font.HELVETICA, 8, value.first, MARGIN_LEFT + mContentWidth);
            mTextY -= 4;

            layoutImages(value.second, false);
          }
        }

        drawLine(0.1f, MARGIN_LEFT, mTextY + 6, MARGIN_LEFT + mContentWidth, mTextY + 6, ColorHelper.BLACK);

        mTextY -= 12;
      }
    }
  }

  /**
   * Sizes each image to a quarter of the content width less three 6-point gaps (about 121.8 points
   * on A4) and scales its height to match, so an 800x600 image is about 91.4 high. Each image
   * needs its scaled height plus 12 per title line plus 6. With onlyCalculateHeight set it only
   * sums these heights; otherwise it also draws each image, title first, stacked downward at the
   * current x.
   */
  private int layoutImages(List<PdfData.AttachmentData> data, boolean onlyCalculateHeight) throws IOException {
    final int neededItemsInRow = 4;
    final float picturesPadding = 6;
    final float imageWidth = (mContentWidth - ((neededItemsInRow - 1) * picturesPadding)) / neededItemsInRow;
    int imagesHeight = 0;
    for (final PdfData.AttachmentData attachmentData : data) {
      PDImageXObject image = ImageHelper.getImage(attachmentData.image, mDocument);
      if (image != null) {
        final float scalledImageHeight = ((float) image.getHeight() * imageWidth) / (float) image.getWidth();
        int neededHeight = (int) scalledImageHeight + 12 * measureTextInside(PDType1Font.HELVETICA, 8, attachmentData.title, mTextX + imageWidth) + 6;
        imagesHeight += neededHeight;
        if (!onlyCalculateHeight) {
          ensure(neededHeight);
          writeTextInside(PDType1Font.HELVETICA, 8, attachmentData.title, mTextX + imageWidth);
          mContentStream.drawImage(image, mTextX, 6 + (mTextY - scalledImageHeight), imageWidth, scalledImageHeight);
          mTextY -= scalledImageHeight + 12;
        }
      }
    }
    return imagesHeight;
  }

  /**
   * Cell 0 is right-aligned to the end of column 1 and cell 1 centred in column 2. Cell 2 starts
   * at column 3 in the row colour (black for WHITE), and cell 3 is right-aligned 5 points before
   * the end of column 4.
   */
  private void createRow(float[] cols, String[] text, ColorHelper color) throws IOException {
    mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());

    mTextX = MARGIN_LEFT + cols[0];
    writeText(PDType1Font.HELVETICA, 10, text[0], Alignment.RIGHT,false);
    mTextX += cols[1] / 2;
    writeText(PDType1Font.HELVETICA, 10, text[1], Alignment.CENTER,false);
    mTextX += cols[1] / 2;
    if (color != ColorHelper.WHITE) {
      mContentStream.setNonStrokingColor(color.toColor());
    }
    writeText(PDType1Font.HELVETICA, 10, text[2], Alignment.LEFT,false);
    mContentStream.setNonStrokingColor(ColorHelper.BLACK.toColor());

    mTextX += cols[2] + cols[3] - 5;
    writeText(PDType1Font.HELVETICA, 10, text[3], Alignment.RIGHT,false);
    mTextX += 5;
    mContentStream.setLineWidth(0.1f);
    // Cell 3 must be an integer followed by "%", as RowData builds it; otherwise Integer.valueOf
    // throws NumberFormatException.
    final int percentage = Integer.valueOf(text[3].replace("%", ""));
    // The bar takes that share of column 5: "40%" with a 200-point column gives 80 points. It is
    // drawn inset 1 point at each end, from 1 below to 8 above the baseline.
    final float percentagePixels = percentage / 100F * cols[4];
    fillAndStrokeRectangle(mTextX + 1, mTextX + percentagePixels - 1, mTextY - 1, mTextY + 10 - 2, color);
  }

  /**
   * Starts a new page when fewer than neededSpace points remain above the bottom margin; a cursor
   * at 100 with 90 needed gives 100 < 120. The old stream is closed first so its page content is
   * written out, and the cursor resets to about 782, one margin below where finish prints the
   * header.
   */
  private void ensure(int neededSpace) throws IOException {
    if (mTextY < neededSpace + MARGIN_BOTTOM) {
      mContentStream.close();
      final PDPage page = new PDPage(PDRectangle.A4);
      mDocument.addPage(page);
      mContentStream = new PDPageContentStream(mDocument, page);
      mTextY = mContentHeight + MARGIN_BOTTOM - MARGIN_TOP;
    }
  }

  /**
   * Closes the drawing stream, then reopens each page in append mode (compressed, graphics state
   * not reset). It adds the header, skipped on page 1, and a 1-based footer, then saves to
   * fileName and closes the document, so the helper cannot be used afterwards.
   */
  void finish(String fileName) throws IOException {
    mContentStream.close();

    int totalPages = mDocument.getNumberOfPages();
    for (int i = 0; i < totalPages; i++) {
      final PDPage page = mDocument.getPage(i);
      mContentStream = new PDPageContentStream(mDocument, page, true, true, false);
      if (i != 0) {
        printHeader();
      }
      printFooter(i + 1, totalPages);
      mContentStream.close();
    }

    mDocument.save(fileName);
    mDocument.close();
  }

  private void writeText(PDFont font, int fontSize, String text, boolean newLine) throws IOException {
    writeText(font, fontSize, text, Alignment.LEFT, newLine);
  }

  /**
   * Opens a text object at the cursor, removes '\n', and shifts the start left by the full or half
   * measured width for right or centre alignment. Measuring may switch the stream to the fallback
   * font, so the drawn glyphs match the width used. showText failures are swallowed, so an
   * unencodable string is dropped. The cursor drops by fontSize only when newLine is set, even for
   * null or empty text.
   */
  private void writeText(PDFont font, int fontSize, String text, Alignment alignment, boolean newLine) throws IOException {
    if (text != null && !text.isEmpty()) {
      mContentStream.beginText();
      mContentStream.setFont(font, fontSize);
      mContentStream.newLineAtOffset(mTextX, mTextY);
      String value = text.replaceAll("\n", "");
      float textWidth = getTextWidth(font, fontSize, value, true);
      if (alignment == Alignment.RIGHT) {
        mContentStream.newLineAtOffset(-textWidth, 0);
        try {
          mContentStream.showText(value);
        } catch (Exception ex) {}
        mContentStream.newLineAtOffset(textWidth, 0);
      } else if (alignment == Alignment.CENTER) {
        mContentStream.newLineAtOffset(-textWidth / 2, 0);
        try {
          mContentStream.showText(value);
        } catch (Exception ex) {}
        mContentStream.newLineAtOffset(textWidth / 2, 0);
      } else {
        try {
          mContentStream.showText(value);
        } catch (Exception ex) {}
      }
      mContentStream.endText();
      if (newLine) {
        mTextY -= fontSize;
      }
      return;
    }
    if (newLine) {
      mTextY -= fontSize;
    }
  }

  /**
   * Widths are in thousandths of an em, so 2224 units at 10 pt is 22.24 points. On a measuring
   * failure it measures with the fallback font and, if modifyFont is set, makes the stream use
   * that font; it returns 0 if the fallback also fails.
   */
  private float getTextWidth(PDFont font, int fontSize, String value, boolean modifyFont) throws IOException {
    float textWidth = 0;
    try {
      textWidth = font.getStringWidth(value) / 1000 * fontSize;
    } catch (Exception ex) {
      final String filteredValue = value.replaceAll("\n", "");
      if (modifyFont) {
        mContentStream.setFont(mFallbackFont, fontSize);
      }
      try {
        textWidth = mFallbackFont.getStringWidth(filteredValue) / 1000 * fontSize;
      } catch (Exception ignored) {}
    }
    return textWidth;
  }

  /**
   * Counts the lines writeTextInside would draw, without drawing; null or empty counts 0. Each
   * line ends where the first prefix grows wider than the space from mTextX to maxLineWidth: after
   * the last space before that point, or mid-word if there is none.
   */
  private int measureTextInside(PDFont font, int fontSize, String value, float maxLineWidth) throws IOException {
    if (value != null && !value.isEmpty()) {
      int lines = 1;
      float textWidth = getTextWidth(font, fontSize, value, false);
      float availableSpace = maxLineWidth - mTextX;
      if (textWidth > availableSpace) {
        String remainingText = value;
        while (remainingText.length() > 0) {
          int spaceIndex = remainingText.length();
          for (int i = 1; i < remainingText.length(); i++) {
            String subString = remainingText.substring(0, i);
            textWidth = getTextWidth(font, fontSize, subString, false);
            if (textWidth > availableSpace) {
              // If "aaa bbb c" (i = 9) is the first prefix that is too wide, the last space at or
              // before index 8 is at 7. The line is then "aaa bbb " and "ccc" remains.
              spaceIndex = remainingText.lastIndexOf(' ', i - 1);
              if (spaceIndex != -1) {
                spaceIndex += 1;
              } else {
                spaceIndex = i - 1;
              }
              break;
            }
          }
          remainingText = remainingText.substring(spaceIndex);
          if (remainingText.length() > 0) {
            lines++;
          }
        }
      }
      return lines;
    }
    return 0;
  }

  /**
   * Draws value with the same line breaking as measureTextInside, each part on its own line
   * stepping down by fontSize. Null or empty only advances one line.
   */
  private void writeTextInside(PDFont font, int fontSize, String value, float maxLineWidth) throws IOException {
    if (value != null && !value.isEmpty()) {
      float textWidth = getTextWidth(font, fontSize, value, true);
      float availableSpace = maxLineWidth - mTextX;
      if (textWidth > availableSpace) {
        String remainingText = value;
        while (remainingText.length() > 0) {
          int spaceIndex = remainingText.length();
          for (int i = 1; i < remainingText.length(); i++) {
            String subString = remainingText.substring(0, i);
            textWidth = getTextWidth(font, fontSize, subString, true);
            if (textWidth > availableSpace) {
              spaceIndex = remainingText.lastIndexOf(' ', i - 1);
              if (spaceIndex != -1) {
                spaceIndex += 1;
              } else {
                spaceIndex = i - 1;
              }
              break;
            }
          }
          String textPart = remainingText.substring(0, spaceIndex);
          writeText(font, fontSize, textPart, true);
          remainingText = remainingText.substring(spaceIndex);
        }
      } else {
        writeText(font, fontSize, value, true);
      }
    } else {
      mTextY -= fontSize;
    }
  }

  private void drawLine(float lineWidth, float x1, float y1, float x2, float y2, ColorHelper color) throws IOException {
    mContentStream.setLineWidth(lineWidth);
    mContentStream.setStrokingColor(color.toColor());
    mContentStream.moveTo(x1, y1);
    mContentStream.lineTo(x2, y2);
    mContentStream.stroke();
  }

  private void fillAndStrokeRectangle(float x1, float x2, float y1, float y2, ColorHelper color) throws IOException {
    mContentStream.setLineCapStyle(0);
    mContentStream.setLineJoinStyle(0);
    mContentStream.setNonStrokingColor(color.toColor());
    mContentStream.moveTo(x1, y1);
    mContentStream.lineTo(x1, y2);
    mContentStream.lineTo(x2, y2);
    mContentStream.lineTo(x2, y1);
    mContentStream.lineTo(x1, y1);
    // "B" fills and strokes the current path
    mContentStream.appendRawCommands("B");
    // Byte 10 is a line feed that ends the raw operator, so the next one starts on its own line.
    mContentStream.appendRawCommands(10);
  }
}
