/*
 * Serializable carrier whose kind is 1 when built from text alone and 2 when built with a byte
 * array as well; getMessage and getFilename both return the same string.
 */
package fms;

import java.io.Serializable;

public class SendPack implements Serializable {

	private static final long serialVersionUID = 1L;

	private int kind;

	private String str;
	private byte[] data;

	public SendPack(String s) {
		kind = 1;
		str = s;
	}

	public SendPack(String s, byte[] d) {
		kind = 2;
		str = s;
		data = d;
	}

	public int getKind() {
		return kind;
	}
	public String getMessage() {
		return str;
	}
	public String getFilename() {
		return str;
	}
	public byte[] getData() {
		return data;
	}
}
