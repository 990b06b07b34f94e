/*
 * Marker interface that adds no members to StreamListener and only gives implementations a
 * distinct type.
 */
package CyriRex;

public interface FrameHandler extends StreamListener
{
}
