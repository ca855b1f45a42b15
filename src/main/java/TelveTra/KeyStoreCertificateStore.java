/*
 * Wraps a java.security.KeyStore for store types 2 to 5, read from a file name (2, 4) or in-memory
 * bytes (3, 5); most overrides hand types 6 and up to the base class, and open rejects types below
 * 2. open loads the keystore, findCertificate searches it by issuer and serial, subject text or
 * fingerprint, and toCertificateInfo turns a hit into a PublicKeyInfo and keeps it as the current
 * certificate. getPublicKey returns that certificate's key, and the exports search again with the
 * subjectName last given to getInfoBySubject, so open and a subject lookup must come first.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

/// <summary>
/// X509 certificate helper class.
/// </summary>
public class KeyStoreCertificateStore extends BaseCertificateStore implements CertificateSource 
{
    /// <summary>
    /// Closes the store when disposing.
    /// </summary>
    /// <param name="closing">true to close the store</param>
	@Override
	public void dispose(boolean closing)
	{
		// Drops the keystore, current certificate and alias before the base class disposes; with
		// false, only the base class runs.
		if(closing)
		{
			close();
		}
		super.dispose(closing);
	}

    /// <summary>
    /// the store password
    /// </summary>
    public String getStorePassword() 
    {
    	// A null store password is reported as an empty string.
    	return storePassword == null ? "" : storePassword;
    }
    
    /// <summary>
    /// the private key password
    /// </summary>
    public void setKeyPassword(String value) 
    {
    	keyPassword = value;
    }
    
	/// <summary>
    /// Sets the certificate
    /// </summary>
	@Override
	public void setCertificate(X509Certificate value)
	{
		// A certificate set here stops getCertificate from parsing certificateData, and
		// findCertificate matches against it when there is no keystore.
		certificate = value;
	}
    /// <summary>
    /// Gets the certificate
    /// </summary>
	@Override
	public X509Certificate getCertificate()
	{
		// Parses lazily from certificateData, which getInfoBySubject fills with a copy of its byte
		// argument; the result stays null when that data is empty.
		if(certificate == null)
		{
			if(certificateData != null && certificateData.length>0)
			{
				certificate = CertificateUtils.parseCertificate(certificateData);
			}
		}
		return certificate;
	}
    /// <summary>
    /// the current keystore
    /// </summary>
    private KeyStore keyStore = null;
    
    /// <summary>
    /// the current certificate
    /// </summary>
    private X509Certificate certificate = null;

    /// <summary>
    /// the alias
    /// </summary>
    protected String alias = "";
    
    /// <summary>
    /// the private key password
    /// </summary>
    private String keyPassword = "";
    
    /// <summary>
    /// the store contents
    /// </summary>
    private byte[] storeData = EMPTY_BYTES;
    @Override
    public int getCertificateCount()
    {
    	// Like most overrides here, this defers types 6 and above to the base class; otherwise -1
    	// flags one held certificate rather than a count.
    	if(storeType >= 6)
    	{
    		return super.getCertificateCount();
    	}
    	
	    // a single certificate is loaded
	    if(certificate != null)
	    return -1;
	    return 0;
    }
    @Override
    public CertificateStore[] getChainStores(String password)
    {
    	// The argument goes to getCertificateChain as an alias. Each X509 member of that chain
    	// becomes its own store, opened by subject DN from the same store data and password.
    	if(storeType >= 6)
    	{
    		return super.getChainStores(password);
    	}
		java.util.Vector list = new java.util.Vector();
        java.security.cert.Certificate[] chain = getCertificateChain(password);
        for(int i = 0;i < chain.length; i++)
        {
        	if(chain[i] instanceof X509Certificate)
        	{
        		try
        		{
        			list.add(new CertificateStore(storeType,storeData,storePassword,((X509Certificate)chain[i]).getSubjectDN().getName()));
        		}
        		catch(ArchiveException oex)
        		{
        			// 272 is the not-found code that findCertificate also uses. On it, the store
        			// is built from the member's DER encoding instead; any other code propagates.
        			if(oex.getCode() == 272)
        			{
        				try
        				{
        					list.add(new CertificateStore(((X509Certificate)chain[i]).getEncoded()));
        				}
        				catch(Exception ex)
        				{
        					throw new ArchiveException(ex);
        				}
        			}
        			else
        			{
        				throw oex;
        			}
        		}
        	}
        }
    	return (CertificateStore[])list.toArray(new CertificateStore[]{});
    }

    @Override
    public void open(int storeType, byte[] buffer, String storePassword)
    {
    	if(storeType >= 6)
    	{
    		super.open(storeType, buffer, storePassword);
    		return;
    	}
    	
    	// Clears the previous keystore, certificate and alias before anything is loaded.
    	close();
    	if(storeType < 2)
    	{
            String error = "Functionality not available: cannot open certificate store type \"" +
                storeType + "\" in Java.";
            throw new ArchiveException(702,error);        		
    	}
        InputStream file = null;
        switch(storeType)
        {
	       case 2:
	       case 4:
		       try
		       {
		           // For types 2 and 4, the buffer holds a file name, converted by
		           // CryptoUtil.toFileName.
		           file = new FileInputStream(CryptoUtil.toFileName(buffer));
		       }
		       catch(Exception ex)
		       {
		       	 String error = "Cannot open certificate store: " + 
		            ArchiveException.describe(ex);
		         throw new ArchiveException(271,error);
		       }
		       break;
	       case 3:
	       case 5:
		       {
		           // For types 3 and 5, the buffer is the store itself; PEM text is decoded to
		           // binary first, and those decoded bytes are what storeData keeps.
		           if(CryptoUtil.isPem(buffer))
		           {
		               // decode PEM content
		               buffer = CryptoUtil.decodePem(buffer);
		           }
		           file = new ByteArrayInputStream(buffer);
		       }
		       break;
        }
        try
        {
        	keyStore = CertificateUtils.createKeyStore(storeType, provider);
        	char[] pwd = null;
            // Types 2 and 3 require a non-empty store password, while types 4 and 5 load with a
            // null one. The error raised here is caught below and rethrown as 271 with the 'Cannot
            // open' prefix.
            if(storePassword != null && storePassword.length() > 0)
            {
                pwd = storePassword.toCharArray();
            }
            else if(storeType == 2 || storeType == 3)
            {
                String error = "Cannot open PFX files using empty passwords: this functionality is unavailable when " +
                	"using JDK-provided keystores.";
                throw new ArchiveException(271,error);
            }
            keyStore.load(file,pwd);
        }
        catch(Exception ex)
        {
        	String error = "Cannot open certificate store: " + 
                ArchiveException.describe(ex);
            throw new ArchiveException(271,error);
        }
        finally
        {
        	// The stream is closed whether or not loading worked, and close errors are ignored.
        	try
        	{
        		if(file != null)
        		{
        			file.close();
        		}
        	}catch(IOException ioe){}
        }
		// Type, data and password are recorded only after a successful load.
		this.storeType = storeType;
		this.storeData = buffer;
		this.storePassword = storePassword;
		this.provider = provider;
    }


   @Override
   public PublicKeyInfo getInfoBySubject(String alias, byte[] bytes)
   {
    	// subjectName and certificateData are set before the type check, so both paths update
    	// them; the export methods later search with this subjectName.
    	this.subjectName = alias;
    	certificateData = CryptoUtil.copy(bytes);

    	if(storeType >= 6)
    	{
    		return super.getInfoBySubject(alias, bytes);
    	}
    	// The byte argument serves as the fingerprint; with a keystore, finding no match throws
    	// 272.
    	return toCertificateInfo(findCertificate("","", alias, bytes));
    	
    }
    /// <summary>
    /// Returns information about a certificate by issuer name and serial number.
    /// </summary>
    /// <param name="issuer">the issuer name</param>
    /// <param name="serial">the serial number</param>
   @Override
   public PublicKeyInfo getInfoByIssuer(String issuer, String serial)
   {
    	if(storeType >= 6)
    	{
    		return super.getInfoByIssuer(issuer, serial);
    	}
    	// Only issuer and serial are searched; subject and fingerprint are left empty.
    	return toCertificateInfo(findCertificate(issuer, serial, "", null));
   }

    /// <summary>
    /// Returns the certificate to use for generating information.
    /// </summary>
    /// <param name="issuerName">the issuer name to find</param>
    /// <param name="serialNumber">the serial number to find</param>
    /// <param name="subjectName">the subject name to find</param>
    /// <param name="fingerprint">the fingerprint to find</param>
    /// <returns>Null if there is nothing to search for</returns>
    public X509Certificate findCertificate(String issuerName, String serialNumber, String subjectName, byte[] fingerprint)
    {

    	// Without a keystore, only the held certificate can match, and only for an exact subject
    	// DN with issuer, serial and fingerprint all empty.
    	if(keyStore==null)
    	{
    		// single certificate without a keystore
    		if(certificate != null  
    				&& certificate.getSubjectDN().getName().equals(subjectName)
    				&& issuerName.length() == 0
    				&& serialNumber.length() == 0
    				&& fingerprint.length == 0
    				){
    				return certificate;
    		}
    		return null;
    	}
    	// nothing to search for
		if(!((issuerName != null && issuerName.length() != 0
				&& serialNumber != null && serialNumber.length() != 0)
				||(subjectName != null && subjectName.length() != 0) 
				||(fingerprint != null && fingerprint.length != 0))){
			// Issuer and serial count only together. For example, an issuer with an empty serial
			// and no subject or fingerprint returns null without searching.
			return null;
		}
		
		// Lowercased after normalizing, so the subject step below matches without regard to case.
		if(subjectName != null)
		{
			// normalize the subject name for matching
			subjectName = CertificateUtils.normalizeName(subjectName).toLowerCase();
		}
    	try
    	{
			// Entries are tried in the keystore's alias order, and the first match wins.
			Enumeration<String> e = keyStore.aliases();
            while(e.hasMoreElements())
            {
				String alias = (String)e.nextElement(); 
				if (keyStore.isKeyEntry(alias)||keyStore.isCertificateEntry(alias)){				
			    	Certificate cert = keyStore.getCertificate(alias);
			    	if (cert != null && cert instanceof X509Certificate)
			    	{
			    		X509Certificate xcert = (X509Certificate)cert;
			    		
				    	// search by issuer name and serial number
			    		if(issuerName != null && issuerName.length()>0
			    				&& serialNumber != null && serialNumber.length()>0
			    		){
				    		// The serial must be lowercase hex without leading zeros: serial 255
				    		// matches "ff" but not "FF" or "00ff". The issuer must equal
				    		// getIssuerDN().toString() exactly.
				    		if(issuerName.equals(xcert.getIssuerDN().toString())
				    				&& serialNumber.equals(xcert.getSerialNumber().toString(16)))
				    		{
				    			return xcert;
				    		}
			    		}
			    		// search by subject name
			    		else if(subjectName != null && subjectName.length() > 0 )
			    		{
			    			// A subject of "*" returns the first certificate entry enumerated.
			    			if(subjectName.equals("*"))
			    			{
			    				return xcert;
			    			}
			    			
			    			// Substring match on normalized, lowercased DNs, so a short text can
			    			// match several entries; the first one enumerated is returned.
			    			if(CertificateUtils.normalizeName(xcert.getSubjectDN().getName()).toLowerCase().indexOf(subjectName)>=0)
			    			{
			    				return xcert;
			    			}
			    		}
			    		// search by fingerprint
			    		if(CryptoUtil.bytesEqual(xcert.getEncoded(),fingerprint)){
			    			return xcert;
			    		}
			    		
			        	if(ByteStack.matchesHash(xcert.getEncoded(),fingerprint)){
			        		return xcert;
			        	}			    		
			    	}
				}
    		}
    	}catch(Exception ex)
    	{
    		// Keystore errors surface as 272, the same code as an exhausted search below. Null is
    		// returned only when nothing was asked for or, without a keystore, nothing matched.
    		String error = "Cannot find specified certificate: " + 
            ArchiveException.describe(ex);
	    	throw new ArchiveException(272,error);
    	}
    	// no matching certificate
    	throw new ArchiveException(272,"Cannot find specified certificate.");
    }

    /// <summary>
    /// Returns information about a certificate.
    /// </summary>
    /// <param name="cert">the certificate to get</param>
    /// <returns>the certificate information</returns>
    private PublicKeyInfo toCertificateInfo(X509Certificate cert)
    {	
    	// The certificate, even a null one, becomes the current one that getPublicKey and
    	// getCertificate return; null yields an empty PublicKeyInfo.
    	this.certificate = cert;
        PublicKeyInfo result = new PublicKeyInfo();
        if(cert == null) return result;
        // If encoding fails, the thumbprints are digests of an empty array.
        byte[] encoded = EMPTY_BYTES;
        try
        {
        	encoded = cert.getEncoded();
        }catch(Exception e){}
        result.setEncoded(encoded);
        //thumbprints
        result.setMd5Thumbprint(CertificateUtils.digest("MD5", encoded));
        result.setSha1Thumbprint(CertificateUtils.digest("SHA1",encoded));
        result.setSha256Thumbprint(CertificateUtils.digest("SHA256", encoded));
        //compute validity
        result.setNotBefore(DateUtils.format(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
        result.setNotAfter(DateUtils.format(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
        //compute extensions
        java.util.Vector unsortedExtensions = new java.util.Vector();
        // Critical extensions are listed before non-critical ones; either set is null when the
        // certificate has no extensions.
        Set criticalExtensions = cert.getCriticalExtensionOIDs();
        Set nonCriticalExtensions = null;
        if(criticalExtensions != null)
        for(Object oid:criticalExtensions)
        {
        	unsortedExtensions.add(new CertificateExtension((String)oid,cert.getExtensionValue((String)oid),true));
        }
        nonCriticalExtensions = cert.getNonCriticalExtensionOIDs();
        if(nonCriticalExtensions != null)
        for(Object oid:nonCriticalExtensions)
        {
        	unsortedExtensions.add(new CertificateExtension((String)oid,cert.getExtensionValue((String)oid),false));
        }
        result.setExtensions(unsortedExtensions);
        result.setIssuer(cert.getIssuerDN().toString());
        result.setIssuerRfc2253(cert.getIssuerX500Principal().getName(javax.security.auth.x500.X500Principal.RFC2253));
        try
        {
            if(this.keyStore != null)
            {
            	// With the BC provider, the alias is replaced by the first alias enumerated,
            	// whichever certificate that belongs to. Any error leaves the alias as set so far.
            	result.setAlias(keyStore.getCertificateAlias(cert));
		        if(keyStore.getProvider() != null && 
		        		"BC".equals(keyStore.getProvider().getName()))
		        {
		        	Enumeration<String> alias = keyStore.aliases();
		        	while(alias.hasMoreElements())
		        	{
			        	result.setAlias(alias.nextElement());
			        	break;
		        	}
		        }
            }
        }catch(Exception ex){}
    	byte[] publicKey = EMPTY_BYTES;
        PublicKey key = cert.getPublicKey();
        publicKey = key == null ? EMPTY_BYTES : key.getEncoded();
        result.setPublicKeyAlgorithm(key == null ? "" : key.getAlgorithm());
        // Key size is the RSA modulus length or the DSA y length in bits, for example 2048 for a
        // 2048-bit RSA key, and 0 for other algorithms.
        if(key instanceof RSAPublicKey)
        {
        	result.setKeySize(((RSAPublicKey)key).getModulus().bitLength());
        }
        else if(key instanceof DSAPublicKey)
        {
        	result.setKeySize(((DSAPublicKey)key).getY().bitLength());
        }
        else
        {
        	result.setKeySize(0);
        }
        // A negative serial is reread as unsigned from its two's-complement bytes: -1 has the
        // bytes {0xFF}, which read as 255 and give "ff".
        if(cert.getSerialNumber().signum()<0)
        	result.setSerialNumber(new BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16));
        else
        	result.setSerialNumber(cert.getSerialNumber().toString(16));        
        result.setSignatureAlgorithm(cert.getSigAlgName());
        result.setSubject(cert.getSubjectDN().getName());
        result.setSubjectRfc2253(cert.getSubjectX500Principal().getName(javax.security.auth.x500.X500Principal.RFC2253));
        result.setVersion(Integer.toString(cert.getVersion()));
        return result;
    }
    
    @Override
    public String getPublicKeyPem(String alias,byte[] others)
    {
    	if(storeType >= 6)
    	{
    		return super.getPublicKeyPem(alias, others);
    	}
    	
        // alias is subject search text and others a fingerprint. With neither, no certificate is
        // found and the PEM wraps an empty key.
        X509Certificate cert = findCertificate("", "", alias, others);
        byte[] publicKey = EMPTY_BYTES;
        PublicKey key = null;
        if(cert != null)
        {
        	key = cert.getPublicKey();
        }
        
        if(key != null)
         publicKey =key.getEncoded();
        return CryptoUtil.toText(
    		CryptoUtil.toPem(publicKey, "PUBLIC KEY"));
    }
    /// <summary>
    /// Gets the private key as PEM text.
    /// </summary>
    /// <param name="certificate">the alias referring to the certificate.</param>
    @Override
    public String getPrivateKeyPem(String certificate)
    {
    	// The argument is a keystore alias; the result is null when no key is found or encoding
    	// fails.
    	PrivateKey privateKey = getPrivateKey(certificate);
    	try
    	{
	        byte[] b = EMPTY_BYTES;
	    	return privateKey == null ? null : 
	    		CryptoUtil.toText(
	        		CryptoUtil.toPem(privateKey.getEncoded(), "PRIVATE KEY"));
    	}catch(Exception e)
    	{
    		return null;
    	}
    }

    /// <summary>
    /// Lists the keystore aliases, or the single certificate without a keystore.
    /// </summary>
   public Enumeration listAliases() throws KeyStoreException
    {
    	// Without a keystore, the enumeration holds the certificate object itself rather than an
    	// alias string, and it is empty when no certificate is held.
    	if(keyStore != null)
    	return keyStore.aliases();
    	Vector v = new Vector();
    	if(certificate != null)v.addElement(certificate);
    	return v.elements();
    }
    /// <summary>
    /// Returns certificate by alias
    /// </summary>
    public Certificate getCertificateByAlias(String alias) throws KeyStoreException
    {
    	if(keyStore!=null)
    	return keyStore.getCertificate(alias);
    	return null;
    }
    /// <summary>
    /// Returns the alias of the certificate.
    /// </summary>
    @Override
    public String getAlias(String alias)
    {
		// Round-trips the alias through its certificate, so the result is null when the keystore
		// is absent or the lookup throws.
		if(storeType >= 6)
    	{
    		return super.getAlias(alias);
    	}
    	
	    try
	    {
	    	if(keyStore == null)return null;
		    return keyStore.getCertificateAlias(
		      keyStore.getCertificate(alias));
	    }
	    catch(Exception ex)
	    {
	    }
	    return null;
    }
    @Override
    public boolean isKeyEntry(String alias)
    {
		if(storeType >= 6)
    	{
    		return super.isKeyEntry(alias);
    	}

    	// Any exception, including the one from calling a null keystore, yields false.
    	try
    	{
    	return keyStore.isKeyEntry(alias);
    	}
    	catch(Exception ex)
    	{}
    	return false;
    }
    @Override
    public PrivateKey getPrivateKey(String alias)
    {
		if(storeType >= 6)
    	{
    		return super.getPrivateKey(alias);
    	}

    	try
	    {
	    	// A null alias, or an alias that is not a key entry, gives null; the key password, or
	    	// an empty one, unlocks the key.
	    	if(alias == null || !keyStore.isKeyEntry(alias))
	    	{
	    		return null;
	    	}
            char [] pwd = EMPTY_CHARS;
            if(keyPassword != null && keyPassword.length() > 0)
            {
            	pwd = keyPassword.toCharArray();
            }
		    return (PrivateKey)keyStore.getKey(alias,pwd);
	    }
    	catch(UnrecoverableKeyException utke)
    	{
    		// A wrong key password raises 289 only for types 4 and 5; for types 2 and 3 it gives
    		// null, like any other failure.
    		if(storeType == 4||storeType == 5)
    		{
    			throw new ArchiveException(289, "Error decoding key: The specified password is not correct. KeyPassword mismatched. "+utke.getMessage());
    		}
    	}
	    catch(Exception ex)
	    {
	    }
	    return null;
    }
    /// <summary>
    /// Gets certificate public key.
    /// </summary>
    @Override
    public PublicKey getPublicKey(String subjectName, byte[] fingerprint)
    {
		if(storeType >= 6)
    	{
    		return super.getPublicKey(subjectName, fingerprint);
    	}
    	
        // The arguments are ignored: the result is the key of the current certificate, so a lookup
        // that keeps a certificate must come first.
        if(certificate != null)
        {
        	return certificate.getPublicKey();
        }
	    return null;
    }
    /// <summary>
    /// Passes every X509 certificate of the store to the visitor.
    /// </summary>
    @Override
    public void listCertificates(CertificateVisitor visitor) throws Exception
    {
		if(storeType >= 6)
    	{
    		super.listCertificates(visitor);
    		return;
    	}
    	// For each X509 entry, a type 7 store parsed from its DER encoding supplies subject,
    	// issuer, serial and thumbprint. The entry counts as having a key when the store password
    	// unlocks a non-null key. Errors propagate.
    	Enumeration aliases = listAliases();
    	while(aliases.hasMoreElements())
    	{
    		String alias = (String)aliases.nextElement();
    		Certificate cert = getCertificateByAlias(alias);
    		if(!(cert instanceof X509Certificate))
    		{
    			continue;
    		}
    		CertificateStore store = new CertificateStore(7, cert.getEncoded(), "", "*");
    		char [] pwd = EMPTY_CHARS;
    		if(getStorePassword() != null && getStorePassword().length() > 0)
    		{
    			pwd = getStorePassword().toCharArray();
    		}
    		visitor.visit(store.getSubject(), store.getIssuer(), store.getSerialNumber(), store.getThumbprint(), keyStore.getKey(alias, pwd) != null);
    	}
    }
    /// <summary>
    /// Gets the certificate chain for the alias
    /// </summary>
    @Override
    public java.security.cert.Certificate[] getCertificateChain(String alias)
    {
		if(storeType >= 6)
    	{
    		return super.getCertificateChain(alias);
    	}
    	try
    	{
    		// Unknown aliases and keystore errors give null.
    		return keyStore.getCertificateChain(alias);
    	}
    	catch(Exception ex)
    	{
    	}
    	return null;
    }
    /// <summary>
    /// Closes the certificate store
    /// </summary>
    @Override
    public void close()
    {
    	// Store type, data and passwords are kept.
    	keyStore = null;
    	certificate = null;
    	alias = "";
    }

    public byte[] exportPfx(String password)
    {
    	char[] password2 = password.toCharArray();
    	ByteArrayOutputStream bout = null;
    	try
    	{
    		// A fresh type 2 store is built in memory; load(null, null) initializes it empty
    		// without reading anything.
    		KeyStore ks = CertificateUtils.createKeyStore(2,
			   provider);
	    	ks.load(null,null);
	    	// Searches with the subjectName from the last getInfoBySubject. The matching key and
	    	// chain are stored under the certificate's subject DN, protected by the same password
	    	// as the output.
	    	X509Certificate certificate = this.findCertificate("","",subjectName, SecurityConfig.EMPTY_BYTES);
	    	String alias = findAlias(certificate);
	    	PrivateKey pk = this.getPrivateKey(alias);
	    	Certificate[] chain = this.getCertificateChain(alias);
	    	ks.setKeyEntry(certificate.getSubjectDN().getName(), pk, password2, chain);
	    	bout = new ByteArrayOutputStream();
	    	ks.store(bout, password2);
	    	return bout.toByteArray();
    	}
    	catch(Exception ex)
    	{
    		// Every failure, including a null certificate when subjectName is empty, becomes code
    		// 288.
    		throw new ArchiveException(288,"Cannot export PFX certificate: " + ArchiveException.describe(ex));
    	}
    	finally
    	{
    		try
    		{
    			if(bout != null)
    			bout.close();
    		}catch(IOException ioex){}
    	}
    }
    public String exportCertificatePem()
    {
    	// A search with no match throws 272 from findCertificate; only an empty or null
    	// subjectName reaches the 288 below.
    	X509Certificate certificate = this.findCertificate("","",subjectName, SecurityConfig.EMPTY_BYTES);
    	if(certificate == null)
    	{
    		throw new ArchiveException(288,"Cannot export certificate.");
    	}
    	try
    	{
    		return CryptoUtil.toTextLines(
    			CryptoUtil.toPem(certificate.getEncoded(), "CERTIFICATE"));	
    	}catch(Exception ex)
    	{
    		throw new ArchiveException(288,"Cannot export certificate: " + ArchiveException.describe(ex));
    	}
    }
    public String exportKeyPem()
    {
    	X509Certificate certificate = this.findCertificate("","",subjectName, SecurityConfig.EMPTY_BYTES);
    	if(certificate == null)
    	{
    		throw new ArchiveException(288,"Cannot export key.");
    	}
    	try
    	{
	    	// An empty PEM and any error both end in the 288 below.
	    	String result = getPrivateKeyPem(findAlias(certificate));
	    	if(!CryptoUtil.isEmpty(result))
	    		return result;
	    		
    	}
    	catch(Exception ex)
    	{
    	}
		throw new ArchiveException(288,"Cannot export key.");    	
    }
	private String findAlias(X509Certificate certificate) 
	{
		// alias of the given certificate; the first alias for the BC provider
		String result = "";
		try
    	{
	    	if(keyStore != null)
	    	{
	    		// getCertificateAlias gives null when no entry holds the certificate. Errors are
	    		// swallowed, and the method returns whatever was found before them, which starts
	    		// as empty.
	    		result = keyStore.getCertificateAlias(certificate);
		        if(keyStore.getProvider() != null && 
		        		"BC".equals(keyStore.getProvider().getName()))
		        {
		        	Enumeration<String> alias = keyStore.aliases();
		        	while(alias.hasMoreElements())
		        	{
		        	    result = (String)alias.nextElement();
		        		break;
		        	}
		        }
	    	}
    	}
    	catch(Exception ex)
    	{}    	
    	return result;
	}
}
