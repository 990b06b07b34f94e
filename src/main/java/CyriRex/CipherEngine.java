package CyriRex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
	Password-based string encryption over javax.crypto. Codes: algorithm 0 DES, 1 AES-256, 2 DESede;
	cipher mode 0 CBC, 1 ECB; padding 0 none, 2 PKCS#5; hash 2 SHA-256, others SHA-1. Unless a key (and IV)
	is set, key derivation "KDF2" is PBKDF2 with HMAC-hash over password, salt and iterations, whose
	output is the key followed by the IV. Output text is hex, base64, or else the raw bytes as ISO-8859-1.
*/
class CipherEngine
{
	private static final String[] ALGORITHMS = {"DES", "AES", "DESede"};
	private static final int[] KEY_SIZES = {8, 32, 24};
	private static final String[] MODES = {"CBC", "ECB"};

	/**	The owner's setters are running; cleared when it is set up. */
	public boolean initializing;

	private final ProgressSink sink;
	private boolean hexOutput;
	private boolean useBase64;
	private int algorithm;
	private int cipherMode;
	private int iterations;
	private int paddingMode;
	private int hashAlgorithm;
	private byte[] iv = Constants.EMPTY;
	private byte[] key = Constants.EMPTY;
	private byte[] password = Constants.EMPTY;
	private byte[] inputBytes = Constants.EMPTY;
	private byte[] outputBytes = Constants.EMPTY;
	private String outputText;
	private final Salt salt = new Salt();

	/**	The salt, settable as text (UTF-8). */
	public static class Salt
	{
		private byte[] bytes = Constants.EMPTY;

		public void setText(String text) throws XmlException
		{
			bytes = SettingsUtil.encodeUtf8(text);
		}
	}

	CipherEngine(ProgressSink sink, Object owner)
	{
		this.sink = sink;
	}

	public void setHexOutput(boolean value) throws XmlException { hexOutput = value; }

	public void setUseBase64(boolean value) throws XmlException { useBase64 = value; }

	public void setAlgorithm(int value) throws XmlException { algorithm = value; }

	public void setCipherMode(int value) throws XmlException { cipherMode = value; }

	public void setIterations(int value) throws XmlException { iterations = value; }

	/**	Ignored, as are setInputText, setKeyDerivation and setOverwrite: no HMAC, one KDF (KDF2), no kept input. */
	public void setUseHmac(boolean value) throws XmlException { }

	public void setIv(byte[] value) throws XmlException { iv = value; }

	public void setKey(byte[] value) throws XmlException { key = value; }

	public void setPaddingMode(int value) throws XmlException { paddingMode = value; }

	public void setInputText(String value) throws XmlException { }

	public void setPasswordBytes(byte[] value) throws XmlException { password = value; }

	public void setInputBytes(byte[] value) throws XmlException { inputBytes = value; }

	public void setKeyDerivation(String value) throws XmlException { }

	public void setHashAlgorithm(int value) throws XmlException { hashAlgorithm = value; }

	public void setOutputText(String value) throws XmlException { outputText = value; }

	public void setOverwrite(boolean value) throws XmlException { }

	public String getCharset()
	{
		return "UTF-8";
	}

	public Salt getSalt()
	{
		return salt;
	}

	public byte[] getOutputBytes()
	{
		return outputBytes;
	}

	/**	Encrypts the text (UTF-8) and returns the output text. */
	public String encryptString(String text) throws XmlException
	{
		inputBytes = SettingsUtil.encodeUtf8(text);
		try
		{
			String name = ALGORITHMS[algorithm];
			int blockSize = algorithm == 1 ? 16 : 8;
			int ivSize = cipherMode == 0 ? blockSize : 0;
			byte[] keyBytes = key;
			byte[] ivBytes = iv;
			if (key.length == 0)
			{
				PBEKeySpec spec = new PBEKeySpec(new String(password, getCharset()).toCharArray(), salt.bytes, iterations, (KEY_SIZES[algorithm] + ivSize) * 8);
				byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmac" + (hashAlgorithm == 2 ? "SHA256" : "SHA1")).generateSecret(spec).getEncoded();
				keyBytes = Arrays.copyOf(derived, KEY_SIZES[algorithm]);
				ivBytes = iv.length > 0 ? iv : Arrays.copyOfRange(derived, KEY_SIZES[algorithm], derived.length);
			}
			Cipher cipher = Cipher.getInstance(name + "/" + MODES[cipherMode] + "/" + (paddingMode == 2 ? "PKCS5Padding" : "NoPadding"));
			if (ivSize > 0)
			{
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, name), new IvParameterSpec(ivBytes));
			}
			else
			{
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, name));
			}
			outputBytes = cipher.doFinal(inputBytes);
		}
		catch (Exception ex)
		{
			throw new XmlException(ex, 2, "Encryption failed: " + XmlException.messageOf(ex));
		}
		sink.onProgress(inputBytes.length, inputBytes.length);
		sink.onStatus(100, "Encrypted");
		outputText = hexOutput ? HexFormat.of().formatHex(outputBytes)
			: useBase64 ? Base64.getEncoder().encodeToString(outputBytes) : new String(outputBytes, StandardCharsets.ISO_8859_1);
		return outputText;
	}

	/**	Ends the session: the password and output are cleared. */
	public void finish() throws XmlException
	{
		Arrays.fill(password, (byte) 0);
		password = Constants.EMPTY;
		outputBytes = Constants.EMPTY;
	}
}
