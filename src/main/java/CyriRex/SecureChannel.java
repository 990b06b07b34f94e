/*
 * Declares a channel that holds key material set through setState and read through getState, takes
 * a level, and encrypts, verifies, seals and opens byte arrays. It also derives key bytes from key
 * material, a type or label, and supplied random bytes.
 */
package CyriRex;

/**
 * Secure Channel
 * 
 */
public interface SecureChannel {
    public void setState(KeyMaterial item) throws CryptoException;
    public void reset();

public KeyMaterial getState();
    public void setLevel(int level);
    public byte[] encrypt(byte[] in) throws CryptoException;
    public boolean verify(byte[] in, byte[] mac) throws CryptoException;
    public byte[] seal(byte[] in, boolean encrypt, byte[] signature) throws CryptoException;
    public boolean open(byte[] in, byte[] out, boolean encrypt, byte[] signature) throws CryptoException;
    public byte[] deriveKey(KeyMaterial key, int type, byte[] pkc_random, byte[] nokey1, byte[] nokey2) throws CryptoException;
    public byte[] deriveKeyWithLabel(KeyMaterial key, String label, byte[] pkc_random, byte[] nokey1, byte[] nokey2, byte[] nokey3, byte[] nokey4) throws CryptoException;
}
