/*
 * Turns text into the Base64 string the server expects and back again. sencrypt takes the UTF-8
 * bytes, runs them through run in encrypt mode and Base64-encodes the result; sdecrypt reverses
 * those steps. The class keeps no per-instance state, so any number of instances give the same
 * results.
 */
package com.weltero.silla_abookn;

import android.util.Base64;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.UnsupportedEncodingException;

/**
 * The server protocol's cipher: KISA SEED-128 in CBC mode with PKCS#7 padding, one fixed key and
 * IV shared with the server, UTF-8 text and Base64 on the wire.
 */
public class kisa {
	private static final byte[] KEY = {(byte) 0x6f, (byte) 0x71, (byte) 0xd5, (byte) 0xef, (byte) 0xce, (byte) 0x7B, (byte) 0xdb, (byte) 0x2F, (byte) 0x2C, (byte) 0xC6, (byte) 0xdf, (byte) 0xa4, (byte) 0x19, (byte) 0xF1, (byte) 0xC0, (byte) 0xf6};
	private static final byte[] IV = {(byte) 0x0f, (byte) 0x17, (byte) 0xbb, (byte) 0x39, (byte) 0xa7, (byte) 0xc2, (byte) 0x48, (byte) 0xe0, (byte) 0x93, (byte) 0x1f, (byte) 0x90, (byte) 0x33, (byte) 0xfd, (byte) 0xcf, (byte) 0x2b, (byte) 0x62};

	/**
	 * A new cipher is built on each call, so no block chaining carries over between messages and
	 * every call starts from the same IV.
	 */
	private byte[] run(boolean encrypt, byte[] in) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		// getOutputSize is only an upper bound. Decrypting 32 bytes that hold 20 bytes of text
		// plus 12 of padding reserves 32; doFinal strips the padding, so len ends at 20 and the
		// copy below trims the array to that.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	public String sencrypt(String text) throws UnsupportedEncodingException {
		try {
			// NO_WRAP keeps the result on one line, so it goes into a form field whole.
			return Base64.encodeToString(run(true, text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (Exception e) {
			return "";
		}
	}

	// text that is not a valid cipher text gives ""
	public String sdecrypt(String text) throws UnsupportedEncodingException {
		try {
			return new String(run(false, Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (Exception e) {
			return "";
		}
	}
}
