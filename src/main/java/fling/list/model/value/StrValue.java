/*
 * Holds a String given at construction, with no setter, and tags it as ValueType.string.
 */
package fling.list.model.value;

public class StrValue implements Value<String> {

	private String value;

	public StrValue(String value) {
		this.value = value;
	}

	@Override
	public ValueType getType() {
		return ValueType.string;
	}

	@Override
	public String getValue() {
		return value;
	}

}
