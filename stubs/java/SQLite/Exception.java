package SQLite;

/**
 * Stands in for the exception of the old SQLite Java wrapper (not served by any registry); the
 * database itself runs on sqlite-jdbc, whose errors base.pmodel wraps into this checked type.
 */
public class Exception extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public Exception(String message) {
		super(message);
	}
}
