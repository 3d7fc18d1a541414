/*
 * Keeps its own copy of the key bytes; getKey returns that stored array itself.
 */
package util;

/**
 * The key handed to {@link BlockCipher#init(boolean, KeyParameter)}: raw key bytes, kept as a copy.
 */
public class KeyParameter {

	private final byte[] key;

	public KeyParameter(byte[] key) {
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key;
	}
}
