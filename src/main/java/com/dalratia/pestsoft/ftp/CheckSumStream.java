/*
 * Passes every byte written to the wrapped stream through unchanged while feeding the same bytes
 * into a SHA-1 digest, so a caller writes the data once and then reads its hash as lowercase hex
 * from getHash after the last write.
 */
package com.dalratia.pestsoft.ftp;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

class CheckSumStream extends OutputStream {

    private OutputStream mWrapped;
    private MessageDigest mMessageDigest;

    CheckSumStream(OutputStream wrapped) {
        mWrapped = wrapped;

        try {
            mMessageDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(int b) throws IOException {
        mWrapped.write(b);
        mMessageDigest.update((byte) b);
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        mWrapped.write(buffer, offset, count);

        mMessageDigest.update(buffer, offset, count);
    }

    /**
     * digest() finishes and resets the digest, so a second call covers only bytes written after
     * the first; each of SHA-1's 20 bytes becomes two hex digits, 40 characters in all.
     */
    String getHash() {
        StringBuilder result = new StringBuilder();
        try (Formatter formatter = new Formatter()) {
            for (byte b : mMessageDigest.digest()) {
                formatter.format("%02x", b);
            }
            result.append(formatter.toString());
        }
        return result.toString();
    }
}
