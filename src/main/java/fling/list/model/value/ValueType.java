/*
 * Tags for Value payloads: a single string or an array of strings.
 */
package fling.list.model.value;

public enum ValueType {
	string, string_array;
}
