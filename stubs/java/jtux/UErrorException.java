package jtux;

/** Stand-in for the Jtux JNI library's error exception (the native library is served nowhere). */
public class UErrorException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;

	public UErrorException() {
	}

	public UErrorException(int code) {
		this.code = code;
	}

	public UErrorException(String message) {
		super(message);
	}

	public int getCode() {
		return code;
	}
}
