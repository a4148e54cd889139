package edu.cyverix.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The base of the project's exceptions. It carries an int code (0 when none
 * is given), an information string and, where it wraps another throwable,
 * that throwable as its cause. It travels in reply events, so it is
 * serializable like every Throwable.
 */
public class GenericXcp extends Exception {
	protected int _code;
	protected String _information;

	private static final long serialVersionUID = 2683504738193364853L;

	public GenericXcp() {
		this(0, (String) null);
	}

	public GenericXcp(String information) {
		this(0, information);
	}

	public GenericXcp(int code) {
		this(code, (String) null);
	}

	public GenericXcp(int code, String information) {
		super(information);
		_code = code;
		_information = information;
	}

	public GenericXcp(Throwable cause) {
		this(0, cause);
	}

	public GenericXcp(int code, Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
		_code = code;
		_information = cause == null ? null : cause.getMessage();
	}

	public int getCode() {
		return _code;
	}

	public String getInformation() {
		return _information;
	}

	/**
	 * The class's short name, the code when there is one, and the information.
	 */
	public String getErrMsg() {
		String name = getClass().getName();
		StringBuffer sb = new StringBuffer(name.substring(name.lastIndexOf('.') + 1));
		if (_code != 0)
			sb.append(' ').append(_code);
		if (_information != null)
			sb.append(": ").append(_information);
		return sb.toString();
	}

	/**
	 * The throwable that this one wraps, or null.
	 */
	public Throwable getOriginalXcp() {
		return getCause();
	}

	public String toString() {
		return getErrMsg();
	}

	/**
	 * The stack trace of t as text.
	 */
	public static String getGenericStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
