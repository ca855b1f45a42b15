/*
 * Wraps a KeyEngine behind a plain method surface, so callers never handle the checked
 * ArchiveException: each loader or setter delegates to the engine or its config and rethrows
 * failures as DriverException. The constructor gives the engine its defaults before any other call
 * is made. Load calls hand the engine a new CertificateStore built from a file or a byte blob,
 * optionally with an alias. Messages and progress that the engine reports to this adapter are
 * passed on to an optional listener.
 */
package TelveTra;

public class KeyStoreAdapter implements KeyStoreListener
{
    /**
     * Created in the constructor with this adapter as its listener, so engine events arrive in
     * onMessage and onProgress.
     */
    private KeyEngine engine = null;
    /**
     * May be null; the two callbacks then drop the events.
     */
    private KeyStoreListener listener = null;

    public KeyStoreAdapter()
    {
        // Chains to the one-argument constructor with no listener, which in turn passes a null
        // adaptee.
        this(null);
    }

    public KeyStoreAdapter(KeyStoreListener listener)
    {
        this(listener, null);
    }

    public KeyStoreAdapter(KeyStoreListener listener, Object adaptee)
    {
        this.listener = listener;
        try
        {
            // With no adaptee given, the adapter itself is passed to the engine in that role.
            this.engine = new KeyEngine(this, adaptee == null ? this : adaptee);
            //
            // Mark the engine as initializing while the defaults are applied.
            //
            this.engine.initializing = true;
            // Defaults are a non-persistent engine, option 2, empty key, data and encoded buffers,
            // empty data and salt strings, and the overwrite, export-private-key, verbose and
            // append flags all off.
            this.engine.setPersistent(false);
            this.engine.setOption(2);
            this.engine.setKeyBytes(new byte[0]);
            this.engine.setDataBytes(new byte[0]);
            this.engine.setDataString("");
            this.engine.setEncodedBytes(new byte[0]);
            this.engine.setSaltString("");
            this.engine.setOverwrite(false);
            this.engine.setExportPrivateKey(false);
            this.engine.setVerbose(false);
            this.engine.setAppend(false);
        }
        catch (ArchiveException ignore)
        {
        }
        // Cleared outside the try, so the flag is reset even when applying a default raised an
        // ArchiveException that was ignored.
        this.engine.initializing = false;
    }

    public void reset()
    {
        try
        {
            // A store built with no arguments replaces whatever was loaded before.
            engine.load(new CertificateStore());
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void loadKey(int type, String fileName, String password, String store)
    {
        try
        {
            engine.load(new CertificateStore(type, fileName, password, store));
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void loadKeyWithAlias(int type, String fileName, String password, String store, String alias)
    {
        try
        {
            engine.load(new CertificateStore(type, fileName, password, store, alias));
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void loadKeyBytes(int type, byte[] binaryBlob, String password, String store)
    {
        try
        {
            // The blob is cloned, so changing the caller's array after this call does not touch
            // what the engine received; a null blob is passed on as null.
            engine.load(new CertificateStore(type, binaryBlob != null ? (byte[])binaryBlob.clone() : null, password, store));
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void loadKeyBytesWithAlias(int type, byte[] binaryBlob, String password, String store, String alias)
    {
        try
        {
            engine.load(new CertificateStore(type, binaryBlob != null ? (byte[])binaryBlob.clone() : null, password, store, alias));
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void setPasswordBytes(String keyPass)
    {
        try
        {
            // String.getBytes() encodes with the platform default charset, and a null keyPass
            // raises NullPointerException before the engine is reached.
            engine.getConfig().setPasswordBytes(keyPass.getBytes());
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void setPassword(String passWord)
    {
        try
        {
            engine.getConfig().setPassword(passWord);
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void setStoreType(int storeType)
    {
        try
        {
            engine.getConfig().setStoreType(storeType);
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void setStoreTypeName(String storeType)
    {
        try
        {
            if (storeType == null)
                throw new ArchiveException("The Enum string value can\'t be null.");
            // Names match without regard to case and map to the codes passed to setStoreType, for
            // example "pfxblob" gives 3 and "AUTO" gives 99. A null or unlisted name raises an
            // ArchiveException, which the catch below rethrows as DriverException.
            if (storeType.equalsIgnoreCase("USER"))
                setStoreType(0);
            else if (storeType.equalsIgnoreCase("MACHINE"))
                setStoreType(1);
            else if (storeType.equalsIgnoreCase("PFXFILE"))
                setStoreType(2);
            else if (storeType.equalsIgnoreCase("PFXBLOB"))
                setStoreType(3);
            else if (storeType.equalsIgnoreCase("JKSFILE"))
                setStoreType(4);
            else if (storeType.equalsIgnoreCase("JKSBLOB"))
                setStoreType(5);
            else if (storeType.equalsIgnoreCase("PEMKEY_FILE"))
                setStoreType(6);
            else if (storeType.equalsIgnoreCase("PEMKEY_BLOB"))
                setStoreType(7);
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setStoreType(8);
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setStoreType(9);
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setStoreType(10);
            else if (storeType.equalsIgnoreCase("P7BFILE"))
                setStoreType(11);
            else if (storeType.equalsIgnoreCase("P7BBLOB"))
                setStoreType(12);
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setStoreType(13);
            else if (storeType.equalsIgnoreCase("PPKFILE"))
                setStoreType(14);
            else if (storeType.equalsIgnoreCase("PPKBLOB"))
                setStoreType(15);
            else if (storeType.equalsIgnoreCase("XMLFILE"))
                setStoreType(16);
            else if (storeType.equalsIgnoreCase("XMLBLOB"))
                setStoreType(17);
            else if (storeType.equalsIgnoreCase("JWKFILE"))
                setStoreType(18);
            else if (storeType.equalsIgnoreCase("JWKBLOB"))
                setStoreType(19);
            else if (storeType.equalsIgnoreCase("SECURITY_KEY"))
                setStoreType(20);
            else if (storeType.equalsIgnoreCase("BCFKSFILE"))
                setStoreType(21);
            else if (storeType.equalsIgnoreCase("BCFKSBLOB"))
                setStoreType(22);
            else if (storeType.equalsIgnoreCase("PKCS11"))
                setStoreType(23);
            else if (storeType.equalsIgnoreCase("AUTO"))
                setStoreType(99);
            else
                throw new ArchiveException("The Enum string value '" + storeType + "' is invalid.");
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void setCertAlias(String certStore)
    {
        try
        {
            engine.getConfig().setCertAlias(certStore);
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public String getLog()
    {
        // Not wrapped in a try, so it can be called without handling engine errors.
        return engine.getConfig().getLog();
    }

    public void setOption(int optionValue)
    {
        try
        {
            engine.setOption(optionValue);
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public byte[] exportBytes()
    {
        return (engine.exportBytes());
    }

    public void setEncoding(String json)
    {
        try
        {
            // The JSON text is encoded with whatever encoding the engine reports at this moment,
            // and the result replaces the engine's encoded bytes.
            engine.setEncodedBytes(CryptoUtil.encode(json, engine.getEncoding()));
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public String getValue(String entry)
    {
        try
        {
            // Looks up the named entry through the engine and returns its value as a string.
            return engine.getOptionValue(entry);
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    public void finish()
    {
        try
        {
            engine.finish();
        }
        catch (ArchiveException ex)
        {
            throw new DriverException(ex);
        }
    }

    @Override
    public void onMessage(int type, String msg)
    {
        // Events are forwarded unchanged, and only when a listener was supplied.
        if (listener != null)
            listener.onMessage(type, msg);
    }

    @Override
    public void onProgress(long percent, int stage)
    {
        if (listener != null)
            listener.onProgress(percent, stage);
    }
}
