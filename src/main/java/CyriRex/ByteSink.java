package CyriRex;

import java.io.OutputStream;

interface ByteSink {
    void write(byte[] arg0, int arg1, int arg2);

    long getPosition();

    void setPosition(long arg0);

    OutputStream getOutputStream();

    long getSize();
}
