/*
 * Reads semicolon-separated text line by line from a Reader while feeding all text read into a
 * SHA-1 digest. readLine looks for a newline first in the carried-over characters, then in a fresh
 * chunk. It hands the row, which may span both arrays, to process through a BufferView; process
 * splits on ';', strips quotes and unescapes each field. getHash belongs after the last readLine,
 * since the digest covers only what has been read so far.
 */
package com.dalratia.pestsoft.db;

import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class CSVReader {

	/**
	 * Presents the first buffer1Length chars of buffer1 followed by the first buffer2Length chars
	 * of buffer2 as one sequence, without copying.
	 */
	private class BufferView {
		final int length;
		private final char[] buffer1;
		private final int buffer1Length;
		private final char[] buffer2;
		private final int buffer2Length;

		BufferView(char[] buffer1, int buffer1Length, char[] buffer2, int buffer2Length) {
			this.buffer1 = buffer1;
			this.buffer1Length = buffer1Length;
			this.buffer2 = buffer2;
			this.buffer2Length = buffer2Length;
			this.length = buffer1Length + buffer2Length;
		}

		char get(int position) {
			if (position < buffer1Length) return buffer1[position];
			return buffer2[position - buffer1Length];
		}

		int count(char c) {
			int count = 0;
			for (int i = 0; i < buffer1Length; i++) {
				if (buffer1[i] == c) count++;
			}
			for (int i = 0; i < buffer2Length; i++) {
				if (buffer2[i] == c) count++;
			}
			return count;
		}

		/**
		 * Reads four hex digits starting at position and shifts each one in four bits at a time,
		 * so "00e9" gives 0x00e9.
		 */
		char asUnicode(int position) {
			char unicode = 0;
			for (int i = position, end = i + 4; i < end; i++) {
				int chr = get(i);
				if (chr > '@') {
					chr -= 'A' - 0xa;
				} else if (chr > '`') {
					chr -= 'a' - 0xa;
				} else if (chr > '/' && chr < ':') {
					chr -= '0';
				} else {
					chr = 0;
				}

				unicode = (char) (unicode << 4);
				unicode |= chr & 0xf;
			}
			return unicode;
		}
	}
	
	private final Reader mReader;
	private final char[] mBuffer;
	/**
	 * Holds the characters read after the last returned newline. It grows when one line is longer
	 * than the buffer.
	 */
	private char[] mLastRead;
	private int mLastReadLength = 0;
	private MessageDigest mMessageDigest;
	/**
	 * Keeps a trailing high surrogate back from hashing so that a pair split across two reads is
	 * encoded as one UTF-8 character.
	 */
	private String mPendingSurrogate = "";
	
	public CSVReader(Reader reader, int bufferSize) {
		mReader = reader;
		mBuffer = new char[bufferSize];
		mLastRead = new char[bufferSize];
		
		try {
			mMessageDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null once the input is exhausted and no characters remain. A last line without a
	 * newline is still returned.
	 */
	public String[] readLine() throws IOException {
		String result[] = null;
		while (true) {
			int i = 0;
			for (; i < mLastReadLength; i++) {
				if (mLastRead[i] == '\n') break;
			}
			if (i < mLastReadLength) {
				BufferView row = new BufferView(mLastRead, i, mBuffer, 0);
				result = process(row);
				// The newline itself is dropped, and the remaining characters move to the front.
				mLastReadLength = mLastReadLength - i - 1;
				System.arraycopy(mLastRead, i + 1, mLastRead, 0, mLastReadLength);
				break;
			}
			int read = mReader.read(mBuffer, 0, mBuffer.length);
			if (read == -1) {
				if (!mPendingSurrogate.isEmpty()) {
					mMessageDigest.update(mPendingSurrogate.getBytes("UTF8"));
					mPendingSurrogate = "";
				}
				if (mLastReadLength > 0) {
					result = process(new BufferView(mLastRead, mLastReadLength, mBuffer, 0));
					mLastReadLength = 0;
				}
				break;
			}

			// the file's bytes are the UTF-8 encoding of the chars read
			String chunk = mPendingSurrogate + new String(mBuffer, 0, read);
			mPendingSurrogate = "";
			if (!chunk.isEmpty() && Character.isHighSurrogate(chunk.charAt(chunk.length() - 1))) {
				mPendingSurrogate = chunk.substring(chunk.length() - 1);
				chunk = chunk.substring(0, chunk.length() - 1);
			}
			mMessageDigest.update(chunk.getBytes("UTF8"));

			for (i = 0; i < read; i++) {
				if (mBuffer[i] == '\n') break;
			}
			if (i < read) {
				// The row is the carried-over text plus the chunk up to the newline.
				result = process(new BufferView(mLastRead, mLastReadLength, mBuffer, i));
				mLastReadLength = read - i - 1;
				System.arraycopy(mBuffer, i + 1, mLastRead, 0, mLastReadLength);
				break;
			}

			// Reached only when the chunk has no newline; the whole chunk is appended to the
			// carry-over.
			if (mLastReadLength + read > mLastRead.length) {
				char chars[] = new char[mLastReadLength + read];
				System.arraycopy(mLastRead, 0, chars, 0, mLastReadLength);
				mLastRead = chars;
			}
			System.arraycopy(mBuffer, 0, mLastRead, mLastReadLength, read);
			mLastReadLength += read;
		}

		return result;

	}

	/**
	 * Every ';' splits, quoted or not, so "a";b gives {"a", "b"}. Leading and trailing double
	 * quotes are stripped from each field before unescaping.
	 */
	private String[] process(BufferView data) {
		String[] values = new String[data.count(';') + 1];
		int value = 0, start = 0;
		for (int end = 0; end < data.length; end++) {
			if (data.get(end) == ';') {
				int startIn = start, endIn = end - 1;
				while (data.get(startIn) == '\"') startIn++;
				while (endIn >= startIn && data.get(endIn) == '\"') endIn--;
				values[value] = unescape(data, startIn, endIn);
				value++;
				start = end + 1;
			}
		}
		int startIn = start, endIn = data.length - 1;
		while (data.get(startIn) == '\"') startIn++;
		while (endIn >= startIn && data.get(endIn) == '\"') endIn--;
		values[value] = unescape(data, startIn, endIn);
		
		return values;
	}
	
	private String unescape(BufferView chars, int start, int end) {
		String value = "";
		end++;
		for (int i = start; i < end; i++) {
			char chr = chars.get(i);
			if (chr == '\\') {
				int next = i + 1;
				if (next < end && chars.get(next) == '/') {
					chr = '/';
					i = next;
				} else  {
					next = i + 5;
					if (next < end && chars.get(i + 1) == 'u') {
						chr = chars.asUnicode(i + 2);
						i = next;
					}
				}
			}
			value += chr;
		}
		return value;
	}
	
	/**
	 * digest() also resets the digest, so a second call reflects only what is read after the
	 * first.
	 */
	public String getHash() {
		try(Formatter formatter = new Formatter()) {
			for (byte b : mMessageDigest.digest()) {
				formatter.format("%02x", b);
			}
			return formatter.toString();
		}
	}
}
