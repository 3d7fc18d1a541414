/*
 * Typed payload of a model; getType tells callers which type getValue returns.
 */
package fling.list.model.value;

public interface Value<T> {

	public ValueType getType();

	public T getValue();

}
