package CyriRex;

/**	One slot of a SlotQuad. */
class Slot
{
}
