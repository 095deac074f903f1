/*
 * Wraps a stream that is being read and adds up the bytes each read returns. Once a listener is
 * set and the size is positive, it turns that total into a whole percentage. It calls the listener
 * only when that percentage changes.
 */
package com.dalratia.pestsoft.ftp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports each change of the percentage of size (0-100). With an
 * unknown size (-1 or 0) nothing is reported.
 */
public class ProgressInputStream extends FilterInputStream {

    public interface OnProgressListener {
        void onProgress(int percent);
    }

    private final long mSize;
    private long mRead;
    /**
     * -1 is never a real percentage, so the first counted read always reports, even 0.
     */
    private int mLastPercent = -1;
    private OnProgressListener mListener;

    public ProgressInputStream(InputStream in, long size) {
        super(in);
        mSize = size;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Single-array reads reach this method through FilterInputStream, so they are counted too;
        // skipped bytes are not.
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            count(n);
        }
        return n;
    }

    private void count(long n) {
        // Bytes are counted even without a listener, so a listener set later starts from the true
        // total.
        mRead += n;
        if (mListener == null || mSize <= 0) {
            return;
        }
        // Example: with size 1000 and 337 bytes read this gives 33, and the cap holds it at 100 if
        // more bytes arrive than the size said.
        int percent = (int) Math.min(100, mRead * 100 / mSize);
        if (percent != mLastPercent) {
            mLastPercent = percent;
            mListener.onProgress(percent);
        }
    }
}
