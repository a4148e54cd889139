package nlk.base;

import nlk.exception.InvalidParameterXcp;

/**
 * The type of a resource, a major and a minor type written "major/minor",
 * as x-cmap/x-storable or x-nlk-project/x-storable.
 */
public class MIMEType implements java.io.Serializable {
	protected String _majorType;
	protected String _minorType;

	private static final long serialVersionUID = 1L;

	public MIMEType(String majorType, String minorType) {
		_majorType = majorType;
		_minorType = minorType;
	}

	/**
	 * Reads "major/minor"; a string without a slash is all major type.
	 *
	 * @throws InvalidParameterXcp if the string is null
	 */
	public MIMEType(String mimeType) throws InvalidParameterXcp {
		if (mimeType == null)
			throw new InvalidParameterXcp("mimeType");
		int i = mimeType.indexOf('/');
		_majorType = i < 0 ? mimeType : mimeType.substring(0, i);
		_minorType = i < 0 ? "" : mimeType.substring(i + 1);
	}

	public String getMajorType() {
		return _majorType;
	}

	public String getMinorType() {
		return _minorType;
	}

	public boolean equals(Object o) {
		return o instanceof MIMEType && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return _majorType + "/" + _minorType;
	}
}
