/*
 * Contract for a data connection over an access point: open by ID, query, close.
 */
package mf.tools.apn;

public interface IConnectionAP{
	public abstract boolean isOpen();
	public abstract boolean open(int apID);
	public abstract void close();
}
