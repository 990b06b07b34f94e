package CyriRex;

/**
 * An encryption session for encrypting strings.
 */
public class EncryptionSession implements ProgressSink {

    private CipherEngine cipher = null;
    private ProgressListener listener = null;

    /**
     *  Create an encryption session for encrypting a string.
     */
    public EncryptionSession() {
       this(null);
    }

    /**
     * Create an encryption session for encrypting a string with a progress listener.
     * @param aListener the listener to get progress updates
     */
    public EncryptionSession(final ProgressListener aListener) {
        this(aListener, null);
    }

    /**
     * Create an encryption session with a progress listener and an owner object.
     * If the owner is null, this object is used as the owner.
     * @param aListener the listener to get progress updates
     * @param anOwner the owner of this object
     */
    public EncryptionSession(final ProgressListener aListener, final Object anOwner) {
        this.listener = aListener;
        try {
            // If no owner is given, the session itself acts as the owner.
            this.cipher = new CipherEngine(this, (anOwner == null) ? this : anOwner);
            // The defaults below are applied while initializing is raised. The flag is lowered
            // after the block in every case.
            this.cipher.initializing = true;

            this.cipher.setHexOutput(false);
            this.cipher.setAlgorithm(1);
            this.cipher.setCipherMode(0);
            this.cipher.setIterations(2);
            this.cipher.setUseHmac(false);
            // The IV, key, password and input all start empty. They stay that way until the
            // setters supply values.
            this.cipher.setIv(new byte[0]);
            this.cipher.setKey(new byte[0]);
            this.cipher.setPaddingMode(2);
            this.cipher.setInputText("");
            this.cipher.setPasswordBytes(new byte[0]);
            this.cipher.setInputBytes(new byte[0]);
            this.cipher.setKeyDerivation("KDF2");
            this.cipher.setHashAlgorithm(2);
            this.cipher.setOutputText("");
            this.cipher.setOverwrite(false);
            this.cipher.setUseBase64(false);
        }
        catch (XmlException ex) {
        }
        this.cipher.initializing = false;
    }

    /**
     * Sets the number of iterations during encryption.
     *
     * @param iterations the iteration count
     */
    public void setIterations(final int iterations) {
        try {
            this.cipher.setIterations(iterations);
        } catch (XmlException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Retrieves the output.
     *
     * @return The encrypted string, as a byte array
     */
    public byte[] getOutput() {
        // Holds the bytes produced by processString and finish.
        return this.cipher.getOutputBytes();
    }

    /**
     * Sets the password to use for encryption.
     *
     * @param password The password to use as the base for the encryption.
     */
    public void setPassword(final String password) {
        try {
            // The password is turned into bytes using the cipher's current charset. Those bytes
            // are stored, so changing the charset later does not re-encode the password.
            this.cipher.setPasswordBytes(SettingsUtil.toBytes(password, this.cipher.getCharset()));
        } catch (XmlException ex) {
            // Rethrown as CipherRuntimeException, so callers of every setter see a single
            // exception type.
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Sets the salt to use for encryption.
     *
     * @param salt The salt to use for the encryption
     */
    public void setSalt(final String salt) {
        try {
            this.cipher.getSalt().setText(salt);
        } catch (XmlException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Encrypts a string for the user
     *
     * @param in The string to encrypt
     * @return The encrypted string
     */
    public String processString(final String in) {
        try {
            return this.cipher.encryptString(in);
        } catch (XmlException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Finishes the encryption session.
     */
    public void finish() {
        try {
            this.cipher.finish();
        } catch (XmlException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    @Override
    public void onStatus(final int percentComplete, final String message) {
        if (this.listener != null) {
            this.listener.onStatus(percentComplete, message);
        }
    }

    @Override
    public void onProgress(final long current, final int total) {
        if (this.listener != null) {
            this.listener.onProgress(current, total);
        }
    }
}
