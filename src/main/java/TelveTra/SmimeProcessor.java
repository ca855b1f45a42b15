/*
 * Stores the options of a processor whose output format is SMIME, PEM or DER, and relays its
 * logging. Options are set through typed setters or by name through processConfig, which for each
 * known name either returns the current value as text or stores a new one, and passes other names
 * to the base class. The constructor calls reset, which restores only a subset of fields, so
 * values set beforehand are lost for those fields. Log calls reach an optional listener and, when
 * a log directory is set, are appended to files there.
 */
package TelveTra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SmimeProcessor extends DefaultData implements LogHandler, LogWriter
{
	private boolean signingEnabled = true;

	private boolean streamingMode = false;

	private boolean tolerant = false;

	private boolean detached = false;

	/**
	 * Settable by the GenerateSignatureTimestamp option; reset leaves it alone, so a value set
	 * through the option survives reset.
	 */
	private boolean generateSignatureTimestamp = true;

	private boolean keepEncoding = false;

	private boolean failOnError = false;

	private boolean requireOaep = false;

	private boolean requirePss = false;

	private boolean includeMessageId = false;

	private boolean compressBeforeSign = false;

	private boolean wrapDigestInfo = true;

	private boolean includeHeaders = true;

	private boolean validateCertificate = true;

	private boolean useRandomFilling = true;

	private boolean verboseLogging = false;

	private boolean includeInternalHeaders = true;

	private boolean useAlgorithmOids = false;

	/**
	 * reset clears certificates and crls, but not extraAttributes.
	 */
	private Vector certificates = new Vector();

	private Vector crls = new Vector();

	private Vector extraAttributes = new Vector();

	private CertificateStore certificateStore = null;

	/**
	 * Stored exactly as given, unlike digestAlgorithm, which its setter normalizes.
	 */
	private String oaepRsaHashAlgorithm = "sha256";

	private String oaepMgf1HashAlgorithm = "";

	private String oaepParams = "";

	/**
	 * Default content type OID, replaceable with the ContentTypeOID option.
	 */
	private String contentTypeOid = "1.2.840.113549.1.7.1";

	private String signatureTimestampUrl = "";

	private String profile = "";

	private String digestAlgorithm = "";

	private String recipientKeyName = "";

	private String recipientCert = "";

	private String recipientCertFile = "";

	private String inputMessageHeaders = "";

	private String subject = "";

	private String outputMessageHeaders = "";

	private String inputContentType = "";

	private String inputContentTransferEncoding = "";

	private String logFileName = "";

	private String logDirectory = "";

	/**
	 * Rebuilt on every file write, so it names the last file attempted and appears in the
	 * write-failure message.
	 */
	private String logPath = "";

	// 0 = SMIME, 1 = PEM, 2 = DER
	private int outputFormat = 1;

	private int chunkSize = 1;

	private int processingState = 0;

	private int signerInfoType = 0;

	private int recipientInfoType = 0;

	/**
	 * Default 1; settable through the LogLevel option.
	 */
	private int logLevel = 1;

	/**
	 * Starts as the shared EMPTY_BYTES array rather than null; reset restores that.
	 */
	private byte[] inputData = SmimeProcessor.EMPTY_BYTES;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	/**
	 * Stays null unless the constructor's listener is a LogListener; every relay method checks for
	 * null and then does nothing.
	 */
	private LogListener logger = null;

	private String password;

	private byte[] certificateData;

	private String keyPassword;

	private byte[] scratchBuffer;

	private InputStream sourceStream = null;

	/**
	 * reset sets both close flags to false; only the CloseInputStreamAfterProcess and
	 * CloseOutputStreamAfterProcess options change them.
	 */
	private boolean closeInputStreamAfterProcess;

	private boolean closeOutputStreamAfterProcess;

	private SessionState sessionState = null;

	public SmimeProcessor(Object listener, Object owner)
	{
		super(owner);

		// A listener of any other type is ignored, so logging then only reaches files.
		if (listener instanceof LogListener)
			logger = (LogListener)listener;

		// reset sets outputFormat to 0, so a new instance starts at SMIME, not at the field's
		// initial 1.
		reset();
	}

	/**
	 * Each branch handles one option name: a query returns the current value as text, such as true
	 * for GenerateSignatureTimestamp on a new instance, and a write stores the parsed value and
	 * returns an empty string.
	 */
	@Override
	protected String processConfig(OptionKey option) throws ArchiveException
	{
		if (option.matches("GenerateSignatureTimestamp"))
		{
			if (option.isQuery())
				return "" + generateSignatureTimestamp;

			generateSignatureTimestamp = option.getBooleanValue();
			return "";
		}

		if (option.matches("CloseInputStreamAfterProcess"))
		{
			if (option.isQuery())
				return "" + closeInputStreamAfterProcess;

			closeInputStreamAfterProcess = option.getBooleanValue();
			return "";
		}

		if (option.matches("CloseOutputStreamAfterProcess"))
		{
			if (option.isQuery())
				return "" + closeOutputStreamAfterProcess;

			closeOutputStreamAfterProcess = option.getBooleanValue();
			return "";
		}

		if (option.matches("CompressBeforeSign"))
		{
			if (option.isQuery())
				return "" + compressBeforeSign;

			compressBeforeSign = option.getBooleanValue();
			return "";
		}

		if (option.matches("ContentTypeOID"))
		{
			if (option.isQuery())
				return contentTypeOid;

			contentTypeOid = option.getStringValue();
			return "";
		}

		if (option.matches("IncludeHeaders"))
		{
			if (option.isQuery())
				return includeHeaders + "";

			includeHeaders = option.getBooleanValue();

			return "";
		}

		if (option.matches("IncludeInternalHeaders"))
		{
			if (option.isQuery())
				return "" + includeInternalHeaders;

			includeInternalHeaders = option.getBooleanValue();
			return "";
		}

		if (option.matches("InputContentType"))
		{
			if (option.isQuery())
				return "" + inputContentType;

			inputContentType = option.getStringValue();
			return "";
		}

		if (option.matches("InputContentTransferEncoding"))
		{
			if (option.isQuery())
				return "" + inputContentTransferEncoding;

			inputContentTransferEncoding = option.getStringValue();
			return "";
		}

		if (option.matches("InputMessageHeaders"))
		{
			if (option.isQuery())
				return inputMessageHeaders;

			inputMessageHeaders = option.getStringValue();
			return "";
		}

		if (option.matches("LogDirectory"))
		{
			if (option.isQuery())
				return logDirectory;

			logDirectory = option.getStringValue();
			return "";
		}

		if (option.matches("LogFileName"))
		{
			if (option.isQuery())
				return logFileName;

			logFileName = option.getStringValue();
			return "";
		}

		if (option.matches("LogLevel"))
		{
			if (option.isQuery())
				return "" + logLevel;

			logLevel = option.getIntValue();
			return "";
		}

		if (option.matches("OutputMessageHeaders"))
		{
			if (option.isQuery())
				return outputMessageHeaders;

			outputMessageHeaders = option.getStringValue();
			return "";
		}

		// The three OAEP options go through their public getter and setter rather than the fields.
		if (option.matches("OAEPRSAHashAlgorithm"))
		{
			if (option.isQuery())
				return "" + getOaepRsaHashAlgorithm();

			setOaepRsaHashAlgorithm(option.getStringValue());
			return "";
		}

		if (option.matches("OAEPMGF1HashAlgorithm"))
		{
			if (option.isQuery())
				return "" + getOaepMgf1HashAlgorithm();

			setOaepMgf1HashAlgorithm(option.getStringValue());
			return "";
		}

		if (option.matches("OAEPParams"))
		{
			if (option.isQuery())
				return "" + getOaepParams();

			setOaepParams(option.getStringValue());
			return "";
		}

		if (option.matches("RecipientCert"))
		{
			if (option.isQuery())
				return recipientCert;

			recipientCert = option.getStringValue();
			return "";
		}

		if (option.matches("RecipientCertFile"))
		{
			if (option.isQuery())
				return recipientCertFile;

			recipientCertFile = option.getStringValue();
			return "";
		}

		if (option.matches("RecipientInfoType"))
		{
			if (option.isQuery())
				return "" + recipientInfoType;

			recipientInfoType = option.getIntValue();
			return "";
		}

		if (option.matches("RequireOAEP"))
		{
			if (option.isQuery())
				return "" + requireOaep;

			requireOaep = option.getBooleanValue();
			return "";
		}

		if (option.matches("RequirePSS"))
		{
			if (option.isQuery())
				return "" + requirePss;

			requirePss = option.getBooleanValue();
			return "";
		}

		if (option.matches("SignatureTimeStamp"))
		{
			if (option.isQuery())
				return signatureTimestampUrl;

			signatureTimestampUrl = option.getStringValue();
			return "";
		}

		if (option.matches("SignerInfoType"))
		{
			if (option.isQuery())
				return "" + signerInfoType;

			signerInfoType = option.getIntValue();
			return "";
		}

		if (option.matches("UseAlgorithmOIDs"))
		{
			if (option.isQuery())
				return "" + useAlgorithmOids;

			useAlgorithmOids = option.getBooleanValue();
			return "";
		}

		if (option.matches("UseRandomFilling"))
		{
			if (option.isQuery())
				return "" + useRandomFilling;

			useRandomFilling = option.getBooleanValue();
			return "";
		}

		if (option.matches("WrapDigestInfo"))
		{
			if (option.isQuery())
				return "" + wrapDigestInfo;

			wrapDigestInfo = option.getBooleanValue();
			return "";
		}

		// Names not matched above fall through to the base class handler.
		return super.processConfig(option);
	}

	public void setDetached(boolean value)
	{
		detached = value;
	}

	public void setInputData(byte[] data)
	{
		inputData = data;
	}

	public void setProfile(String value)
	{
		profile = value;
	}

	/**
	 * Uppercases before normalizing, so sha256 and SHA256 lead to the same stored name; a null
	 * name throws NullPointerException from toUpperCase.
	 */
	public void setDigestAlgorithm(String name)
	{
		digestAlgorithm = DigestNames.canonical(CryptoUtil.normalize(name.toUpperCase()));
	}

	public void setFailOnError(boolean value)
	{
		failOnError = value;
	}

	public void setKeepEncoding(boolean value)
	{
		keepEncoding = value;
	}

	public void setOaepRsaHashAlgorithm(String value)
	{
		oaepRsaHashAlgorithm = value;
	}

	public String getOaepRsaHashAlgorithm()
	{
		return oaepRsaHashAlgorithm;
	}

	public void setOaepMgf1HashAlgorithm(String value)
	{
		oaepMgf1HashAlgorithm = value;
	}

	public String getOaepMgf1HashAlgorithm()
	{
		return oaepMgf1HashAlgorithm;
	}

	public void setOaepParams(String value)
	{
		oaepParams = value;
	}

	public String getOaepParams()
	{
		return oaepParams;
	}

	public void setIncludeMessageId(boolean value)
	{
		includeMessageId = value;
	}

	public void setChunkSize(int value)
	{
		chunkSize = value;
	}

	/**
	 * Trims and compares ignoring case, so ' pem ' selects 1; any other text throws
	 * ArchiveException 10220 and leaves the format unchanged, and null throws NullPointerException
	 * from trim.
	 */
	public void setOutputFormat(String format)
	{
		format = format.trim();

		if (CryptoUtil.equalsIgnoreCase(format, "SMIME"))
			outputFormat = 0;
		else if (CryptoUtil.equalsIgnoreCase(format, "PEM"))
			outputFormat = 1;
		else if (CryptoUtil.equalsIgnoreCase(format, "DER"))
			outputFormat = 2;
		else
			throw new ArchiveException(10220, "invalid format,  it should be in the format of 'SMIME', 'PEM' or 'DER' ");
	}

	/**
	 * The reportError, logMessage and logBytes relays pass straight to the listener when one is
	 * set.
	 */
	@Override
	public void reportError(int code, String message)
	{
		if (logger != null)
			logger.reportError(code, message);
	}

	@Override
	public void logMessage(String first, String second, String third, String text)
	{
		if (logger != null)
			logger.logMessage(first, second, third, text);
	}

	@Override
	public void logBytes(String first, String second, String third, byte[] data)
	{
		if (logger != null)
			logger.logBytes(first, second, third, data);
	}

	@Override
	public int getLogLevel()
	{
		return logLevel;
	}

	@Override
	public void log(int level, String message, String category)
	{
		// The level check gates both the listener and the file; with logLevel 1, a level 2 call
		// does nothing.
		if (logLevel >= level)
		{
			if (logger != null)
				logger.log(level, message, category);

			if (!CryptoUtil.isEmpty(logDirectory))
			{
				// The category parameter is reused to hold the whole formatted line of time,
				// level, category and message ending in CRLF, which is appended to logFileName
				// plus .log.
				category = TextBuffer2.format("[%s] [%d] [%s] %s\r\n", TimeUtil.now(), level, category, message);

				byte[] line = CryptoUtil.toBytes(category);

				appendToLogFile(".log", line, 0, line.length);
			}
		}
	}

	@Override
	public void writeLog(String suffix, byte[] data, int offset, int length)
	{
		appendToLogFile(suffix, data, offset, length);
	}

	/**
	 * Dumps go to the same file as other raw log data, named by the suffix.
	 */
	@Override
	public void writeDump(String suffix, byte[] data, int offset, int length)
	{
		writeLog(suffix, data, offset, length);
	}

	/**
	 * Always true; filtering happens by level inside log.
	 */
	@Override
	public boolean isLoggingEnabled()
	{
		return true;
	}

	/**
	 * Each call opens the file in append mode and closes it in finally, so nothing stays open
	 * between calls; with logFileName smime and suffix .log the target is smime.log in
	 * logDirectory.
	 */
	private void appendToLogFile(String suffix, byte[] data, int offset, int length)
	{
		if (CryptoUtil.isEmpty(logDirectory))
			return;

		FileOutputStream stream = null;

		try
		{
			// The file is logFileName plus the suffix, within logDirectory.
			logPath = new File(logDirectory, logFileName + suffix).getPath();
			stream = new FileOutputStream(logPath, true);
			stream.write(data, offset, length);
			stream.flush();
		}
		catch (Exception e)
		{
			// Write failures are reported with code 304 instead of thrown, and close failures are
			// ignored, so logging does not interrupt the caller.
			reportError(304, "Unable to write log file " + logPath + ": " + ArchiveException.describe(e));
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	public void setPassword(String value)
	{
		password = value;
	}

	public void setCertificateData(byte[] data)
	{
		certificateData = data;
	}

	public void setKeyPassword(String value)
	{
		keyPassword = value;
	}

	/**
	 * Restores defaults for state, buffers, lists, profile 3DES, digest SHA256, passwords,
	 * subject, stream flags, random filling, certificate validation and output format; all other
	 * fields keep their values.
	 */
	public void reset() throws ArchiveException
	{
		processingState = 0;
		detached = false;
		inputData = SmimeProcessor.EMPTY_BYTES;
		certificateData = SmimeProcessor.EMPTY_BYTES;
		scratchBuffer = SmimeProcessor.EMPTY_BYTES;
		crls.clear();
		certificates.clear();
		// Marks the base state as initialized each time reset runs.
		setInitialized(true);
		setProfile("3DES");
		// Goes through the setter, so the stored name is the normalized form of SHA256.
		setDigestAlgorithm("SHA256");
		password = "";
		keyPassword = "";
		subject = "";
		closeOutputStreamAfterProcess = false;
		closeInputStreamAfterProcess = false;
		useRandomFilling = true;
		validateCertificate = true;
		outputFormat = 0;
		sourceStream = null;
	}
}
