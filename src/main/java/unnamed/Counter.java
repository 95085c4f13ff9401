/*
 * Holds one mutable int that holders of the same instance can read and update in place.
 */
package unnamed;

public final class Counter {
	
	public int value;

}
