package jtux;

/** Stand-in for the Jtux JNI library's error exception (the native library is served nowhere). */
public class UErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public UErrorException(String message) {
		super(message);
	}
}
