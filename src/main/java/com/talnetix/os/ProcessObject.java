package com.talnetix.os;

/**
 * The outcome of one command run by ProcessManager: exit status (0 = ok), error text and stdout.
 */
public class ProcessObject {
	private int status;
	private String errorMessage;
	private StringBuffer output = new StringBuffer();
	private boolean outputStarted;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/** The collected stdout, lines joined with '\n' and no trailing newline; never null. */
	public String getOutput() {
		return output.toString();
	}

	public void setOutput(String text) {
		output = new StringBuffer(text == null ? "" : text);
		outputStarted = text != null;
	}

	void appendOutputLine(String line) {
		if (outputStarted) {
			output.append('\n');
		}
		output.append(line);
		outputStarted = true;
	}

	public String toString() {
		return getClass().getName() + "[status=" + status + ", error=" + errorMessage + "]";
	}
}
