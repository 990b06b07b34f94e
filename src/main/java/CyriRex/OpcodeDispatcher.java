/*
 * Routes each request to a handler chosen by its opcode, from a 127-slot table filled once in the
 * constructor. Opcodes 1–4 and 22–26 have their own handlers, and the 22–26 group shares one
 * BufferPool. Every other slot that is set points to a single shared default handler. An opcode at
 * or beyond the table size, or one whose slot was left null, falls back to slot 126.
 */
package CyriRex;

final class OpcodeDispatcher implements RequestHandler {
    private final ServerContext context;
    private final BufferPool pool;
    private ServerOptions options;
    /**
     * With 127 slots, valid indices run from 0 to 126, which is why 126 serves as the fallback
     * slot.
     */
    private RequestHandler[] handlers;

    public OpcodeDispatcher(final ServerContext context, final ServerOptions options) {
        this.pool = new BufferPool();
        this.handlers = new RequestHandler[127];
        this.context = context;
        this.options = options;
        this.initHandlers();
    }

    private void initHandlers() {
        final DefaultHandler defaultHandler = new DefaultHandler(this.context, this.options);
        this.handlers[0] = defaultHandler;
        this.handlers[1] = new Op1Handler(this.context, this.options);
        this.handlers[2] = new Op2Handler(this.context, this.options);
        this.handlers[3] = new Op3Handler(this.context, this.options);
        this.handlers[4] = new Op4Handler(this.context, this.options);
        this.handlers[5] = defaultHandler;
        this.handlers[6] = defaultHandler;
        this.handlers[7] = defaultHandler;
        this.handlers[8] = defaultHandler;
        this.handlers[9] = defaultHandler;
        this.handlers[10] = defaultHandler;
        this.handlers[11] = defaultHandler;
        this.handlers[12] = defaultHandler;
        this.handlers[13] = defaultHandler;
        this.handlers[14] = defaultHandler;
        this.handlers[15] = defaultHandler;
        this.handlers[16] = defaultHandler;
        this.handlers[17] = defaultHandler;
        this.handlers[18] = defaultHandler;
        this.handlers[19] = defaultHandler;
        this.handlers[20] = defaultHandler;
        this.handlers[21] = defaultHandler;
        // Slots 29, 30 and 32 to 125 stay null, so they reach the default handler only through the
        // fallback in handle.
        this.handlers[31] = defaultHandler;
        this.handlers[22] = new Op22Handler(this.context, this.options, this.pool);
        this.handlers[23] = new Op23Handler(this.context, this.options, this.pool);
        this.handlers[24] = new Op24Handler(this.context, this.options, this.pool);
        this.handlers[25] = new Op25Handler(this.context, this.options, this.pool);
        this.handlers[26] = new Op26Handler(this.context, this.options, this.pool);
        this.handlers[27] = defaultHandler;
        this.handlers[28] = defaultHandler;
        this.handlers[126] = defaultHandler;
    }

    @Override
    public Response handle(final Request req) throws Exception {
        RequestHandler handler = null;
        if (req.getOpcode() >= this.handlers.length) {
            handler = this.handlers[126];
        } else {
            handler = this.handlers[req.getOpcode()];
        }
        // Covers the slots that initHandlers never set.
        if (null == handler) {
            handler = this.handlers[126];
        }
        return handler.handle(req);
    }
}
