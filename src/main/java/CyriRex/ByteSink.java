/*
 * Positioned byte output with a movable write position, a total size and a stream view of the same
 * target.
 */
package CyriRex;

import java.io.OutputStream;

interface ByteSink {
    void write(byte[] bytes, int offset, int length);

    long getPosition();

    void setPosition(long position);

    OutputStream getOutputStream();

    long getSize();
}
