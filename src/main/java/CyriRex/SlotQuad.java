/*
 * Groups four Slot instances, each created along with the object.
 */
package CyriRex;

class SlotQuad {
	public Slot first = new Slot();

	public Slot second = new Slot();

	public Slot third = new Slot();

	public Slot fourth = new Slot();
}
