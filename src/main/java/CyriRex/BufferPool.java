package CyriRex;

/** The buffers shared by the handlers of opcodes 22 to 26. */
class BufferPool {
}
