package DorneRex;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption over javax.crypto that keeps its chaining state between calls. With the option
 * IncludeIV=true the first 16 bytes of the data are the IV.
 */
public class CipherEngine
{
    private String mode = "CBC";
    private String padding = "PKCS5Padding";
    private byte[] key;
    private boolean includeIv = false;
    private byte[] iv = new byte[16];
    private Cipher cipher = null;

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /** PKCS7 with 16-byte blocks is PKCS5Padding in the JCE names. */
    public void setPadding(String padding)
    {
        this.padding = padding.equalsIgnoreCase("PKCS7") ? "PKCS5Padding" : padding;
    }

    public void setKey(byte[] key)
    {
        this.key = key;
        // A new key starts a new message at the next decrypt. Changes to mode, padding or options
        // also take effect only then.
        cipher = null;
    }

    public void setOptions(String options)
    {
        ConfigParameter option = new ConfigParameter(options);
        if (option.is("IncludeIV"))
            includeIv = option.booleanValue();
    }

    /** Decrypts the next part of the data; last ends the message and strips the padding. */
    public byte[] decrypt(byte[] data, boolean last)
    {
        int offset = 0;
        try
        {
            // A null cipher marks the start of a message, so the IV is read and the cipher built
            // here.
            if (cipher == null)
            {
                if (includeIv)
                {
                    // Only the first part of a message carries the IV. With 48 bytes, bytes 0-15
                    // are the IV and 32 are decrypted.
                    iv = Arrays.copyOf(data, 16);
                    offset = 16;
                }
                cipher = Cipher.getInstance("AES/" + mode + "/" + padding);
                // ECB takes no IV, and the JCE rejects an IvParameterSpec for it.
                if ("ECB".equalsIgnoreCase(mode))
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                else
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }
            int length = Math.max(0, data.length - offset);
            byte[] result = last ? cipher.doFinal(data, offset, length) : cipher.update(data, offset, length);
            // doFinal ends the message, so the next call builds a new cipher.
            if (last)
                cipher = null;
            // update returns null when the input completes no block.
            return result == null ? EmptyBytes.EMPTY : result;
        }
        catch (GeneralSecurityException e)
        {
            throw new ComponentException(e);
        }
    }
}
