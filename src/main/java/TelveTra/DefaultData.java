/*
 * Holds settings shared across the whole process (platform security API, FIPS mode, weak-algorithm
 * switches, RNG choice) along with per-instance state for subclasses: a lock, charset options, a
 * pending error and warning, and flag bits. The static initializer fills the CR/LF byte constants
 * and turns the platform security API off on a Dalvik VM. The constructor requires a non-null lock
 * and sets the charset mode from the default locale. A configuration string becomes an OptionKey
 * for processConfig, which either answers a query with the current value as text or applies a new
 * value. Errors stored by setException are held until throwPendingErrors raises and clears them
 * under the lock.
 */
package TelveTra;

import java.io.File;
import java.security.Security;
import java.util.Locale;

public class DefaultData {
   /**
    * Set only by the static initializer, when java.vm.name equals "Dalvik" ignoring case. While it
    * is true, setUsePlatformSecurityApi(true) throws.
    */
   private static boolean isDalvik = false;
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final char[] EMPTY_CHARS = new char[0];
   public static final byte[] CR = new byte[1];
   public static final byte[] LF = new byte[1];
   public static final byte[] CRLF = new byte[2];
   public static final byte[] CRLF_X2 = new byte[4];
   public static final String LINE_SEPARATOR;
   public static final byte[] LINE_SEPARATOR_BYTES;
   public static final String FILE_SEPARATOR;
   /**
    * These static settings are shared by every instance, so changing one through any instance's
    * processConfig affects all of them.
    */
   public static boolean usePlatformSecurityApi;
   public static boolean useFipsApi;
   protected static boolean allowWeakAlgorithms;
   protected static boolean allowWeakKeyLengths;
   protected static int rngAlgorithm;
   public boolean closed = false;
   protected CharsetOptions status;
   /**
    * Only the first error is kept until it is cleared; throwPendingErrors raises it before
    * pendingWarning.
    */
   protected ArchiveException pendingError;
   protected ArchiveException pendingWarning;
   protected String name;
   protected String subject;
   protected boolean disposed;
   protected Object lock;
   /**
    * Bit 0 is set by setFlag and bit 30 (1073741824) by enabling FIPS mode; any non-zero value
    * makes usesInternalSecurity return true.
    */
   protected int flags;
   protected boolean initialized;

   static {
      usePlatformSecurityApi = true;
      CR[0] = 13;
      LF[0] = 10;
      CRLF[0] = 13;
      CRLF[1] = 10;
      CRLF_X2[0] = 13;
      CRLF_X2[1] = 10;
      CRLF_X2[2] = 13;
      CRLF_X2[3] = 10;
      // Falls back to "\r\n" when the line.separator property is absent.
      LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
      LINE_SEPARATOR_BYTES = CryptoUtil.toBytes(LINE_SEPARATOR);
      FILE_SEPARATOR = File.separator;
      String vmName = System.getProperty("java.vm.name");
      // On Dalvik the platform API starts off and cannot be turned back on afterwards.
      if (vmName != null && vmName.equalsIgnoreCase("Dalvik")) {
         isDalvik = true;
         usePlatformSecurityApi = false;
      }

      useFipsApi = false;
      allowWeakAlgorithms = true;
      allowWeakKeyLengths = true;
      rngAlgorithm = 1;
   }

   public static boolean isDalvik() {
      return isDalvik;
   }

   /**
    * Disabling is always accepted; enabling on Dalvik throws code 702 and leaves the setting
    * unchanged.
    */
   public static void setUsePlatformSecurityApi(boolean enabled) {
      if (enabled && isDalvik()) {
         throw new ArchiveException(702, "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.");
      } else {
         usePlatformSecurityApi = enabled;
      }
   }

   /**
    * Touches only bit 0: -2 is every bit except the lowest, so clearing keeps the FIPS bit and any
    * other bits intact.
    */
   public void setFlag(boolean enabled) {
      if (enabled) {
         this.flags |= 1;
      } else {
         this.flags &= -2;
      }

   }

   /**
    * Marks whether the instance holds its starting settings.
    */
   public void setInitialized(boolean initialized) {
      this.initialized = initialized;
   }

   public void setFlags(int flags) {
      this.flags = flags;
   }

   /**
    * True when any flag bit is set, or when the platform API is off on a non-Dalvik VM. Example:
    * flags 0 with the API off gives true on a desktop VM but false on Dalvik.
    */
   public boolean usesInternalSecurity() {
      return this.flags != 0 || !usePlatformSecurityApi && !isDalvik();
   }

   public String getName() {
      return this.name;
   }

   /**
    * The lock field is nulled first and then passed through setLock, which throws code 202 on
    * null, so an instance is never built without a lock. status must exist before setCharsetMode,
    * which writes into it.
    */
   protected DefaultData(Object lock) {
      this.status = new CharsetOptions(false);
      this.pendingError = null;
      this.pendingWarning = null;
      this.name = "";
      this.subject = "";
      this.disposed = false;
      this.lock = null;
      this.flags = 0;
      this.setLock(lock);
      this.setCharsetMode(this.getLocaleId());
   }

   public CharsetOptions getStatus() {
      return this.status;
   }

   /**
    * onClose receives true only on the first call. disposed is set in finally, so it becomes true
    * even if onClose throws.
    */
   public void close() {
      try {
         this.onClose(!this.disposed);
      } finally {
         this.disposed = true;
      }

   }

   /**
    * Hook for subclasses; firstTime is false on repeated close calls.
    */
   public void onClose(boolean firstTime) {
   }

   public Object getLock() {
      return this.lock;
   }

   public void setLock(Object lock) {
      if (lock == null) {
         throw new ArchiveException(202, "Synchronization object cannot be null.");
      } else {
         this.lock = lock;
      }
   }

   protected int getLocaleId() {
      Locale locale = Locale.getDefault();
      // Returns 1 for Locale.JAPAN or Locale.JAPANESE and 0 for anything else, e.g. ja_JP gives 1
      // and en_US gives 0.
      return !locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE) ? 0 : 1;
   }

   public void checkEnabled(boolean enabled) throws ArchiveException {
   }

   public boolean isAvailable() {
      return false;
   }

   public void setCharsetMode(int mode) {
      this.status.setMode(mode);
   }

   public int getCharsetMode() {
      return this.status.getMode();
   }

   public void setCharset(String charset) {
      this.status.setCharset(charset);
   }

   public String getCharset() {
      return this.status.getCharset();
   }

   /**
    * A null argument clears the stored error. Otherwise a new error is stored only when none is
    * pending, and one that is not an ArchiveException is wrapped in one.
    */
   public void setException(Exception exception) {
      synchronized(this.lock) {
         if (exception == null) {
            this.pendingError = null;
         } else if (this.pendingError == null) {
            this.pendingError = exception instanceof ArchiveException ? (ArchiveException)exception : new ArchiveException(exception);
         }

      }
   }

   protected ArchiveException getError() {
      return this.pendingError;
   }

   /**
    * The pending error is thrown first and cleared in finally. Because that throw leaves the
    * method, a pending warning is raised only on a later call made after the error is gone.
    */
   protected void throwPendingErrors() throws ArchiveException {
      synchronized(this.lock) {
         if (this.pendingError != null) {
            try {
               throw this.pendingError;
            } finally {
               this.pendingError = null;
            }
         }

         if (this.pendingWarning != null) {
            try {
               throw this.pendingWarning;
            } finally {
               this.pendingWarning = null;
            }
         }

      }
   }

   /**
    * A query returns the current value as text; a set returns "". UseInternalSecurityAPI and
    * UseManagedSecurityAPI are handled as the inverse of UsePlatformSecurityAPI, and an unknown
    * name throws code 202.
    */
   protected String processConfig(OptionKey option) throws ArchiveException {
      if (option.matches("UsePlatformSecurityAPI")) {
         if (option.isQuery()) {
            return usePlatformSecurityApi + "";
         }

         setUsePlatformSecurityApi(option.booleanValue());
      } else if (!option.matches("UseInternalSecurityAPI") && !option.matches("UseManagedSecurityAPI")) {
         if (option.matches("UseFIPSCompliantAPI")) {
            if (option.isQuery()) {
               return useFipsApi + "";
            }

            // Enabling FIPS needs the BCFIPS provider to be registered and, checked through
            // reflection, running in approved-only mode; otherwise an exception is thrown before
            // any state changes.
            if (option.booleanValue()) {
               if (Security.getProvider("BCFIPS") == null) {
                  throw new ArchiveException("The required FIPS security provider 'BCFIPS' could not be found.");
               }

               try {
                  Class registrar = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
                  if (!(Boolean)registrar.getDeclaredMethod("isInApprovedOnlyMode").invoke(registrar)) {
                     throw new ArchiveException("The FIPS security provider 'BCFIPS' is not configured to operate in FIPS only mode. The Java system property 'org.bouncycastle.fips.approved_only' must be set to 'true' to enforce FIPS approved only mode.");
                  }
               } catch (Exception e) {
                  throw new ArchiveException(702, "Verification of FIPS only mode for the 'BCFIPS' security provider failed: " + e.getMessage());
               }

               // Bit 30 records FIPS mode in flags so that usesInternalSecurity reports true;
               // -1073741825 clears only that bit.
               this.flags |= 1073741824;
            } else {
               this.flags &= -1073741825;
            }

            // The global switch and CryptoProvider are updated only after the checks above pass.
            useFipsApi = option.booleanValue();
            CryptoProvider.setFipsMode(useFipsApi);
         } else if (option.matches("CryptoProvider")) {
            if (option.isQuery()) {
               return CryptoProvider.getProvider().getName();
            }

            CryptoProvider.setProvider((Object)option.objectValue());
         } else if (!option.matches("charset") && !option.matches("encoding")) {
            if (option.matches("charsetmode")) {
               if (option.isQuery()) {
                  return this.getCharsetMode() + "";
               }

               this.setCharsetMode(option.intValue());
            } else if (option.matches("AllowWeakAlgorithms")) {
               if (option.isQuery()) {
                  return allowWeakAlgorithms + "";
               }

               allowWeakAlgorithms = option.booleanValue();
            } else if (option.matches("AllowWeakKeyLengths")) {
               if (option.isQuery()) {
                  return allowWeakKeyLengths + "";
               }

               allowWeakKeyLengths = option.booleanValue();
            } else if (option.matches("RNGAlgorithm")) {
               if (option.isQuery()) {
                  return rngAlgorithm + "";
               }

               rngAlgorithm = option.intValue();
            } else {
               throw new ArchiveException(202, "Unknown config property name \"" + option.getName() + "\".");
            }
         } else {
            if (option.isQuery()) {
               return this.getCharset();
            }

            this.setCharset(option.stringValue());
         }
      } else {
         if (option.isQuery()) {
            // The value is inverted so that a query on the internal or managed name answers in its
            // own terms.
            return !usePlatformSecurityApi + "";
         }

         setUsePlatformSecurityApi(!option.booleanValue());
      }

      return "";
   }

   public String configure(String setting) throws ArchiveException {
      return this.processConfig(new OptionKey(setting));
   }

   /**
    * A null error is reported as code 0 with "OK"; otherwise the error's code and message go to
    * onResult.
    */
   public void setErrorResult(ArchiveException error) {
      if (error != null) {
         this.onResult(error.getCode(), error.getMessage());
      } else {
         this.onResult(0, "OK");
      }

   }

   public void onResult(int code, String message) {
   }

   public int length(String text) {
      return text.length();
   }

   public int compare(String first, String second) {
      return first.compareTo(second);
   }

   public int compareIgnoreCase(String first, String second) {
      // Both strings are lower-cased with the default locale before they are compared.
      return this.compare(first.toLowerCase(), second.toLowerCase());
   }

   /**
    * Compares only the first maxLength characters of each string; e.g. "abcX" and "abcY" with
    * maxLength 3 compare equal (0).
    */
   public int compareUpTo(String first, String second, int maxLength) {
      int firstLength = Math.min(first.length(), maxLength);
      int secondLength = Math.min(second.length(), maxLength);
      return this.compare(CryptoUtil.substring(first, 0, firstLength), CryptoUtil.substring(second, 0, secondLength));
   }

   /**
    * Reads an optional sign followed by leading digits and ignores the rest. "+" is dropped and
    * "-" is kept through the start - 1 step. Examples: "-42abc" gives -42 and "+7" gives 7, while
    * "abc", a lone "-" or a value beyond int range makes parseInt throw and yields 0.
    */
   public int parseInt(String text) {
      if (text != null && text.length() != 0) {
         int first = 0;
         int skipped = 0;
         int start = 0;
         if ('-' == text.charAt(first)) {
            start = 1;
         } else if ('+' == text.charAt(first)) {
            start = 1;
         }

         int end;
         for(end = start; end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9'; ++end) {
         }

         try {
            if ('-' == text.charAt(first)) {
               start = start - 1;
            }

            return Integer.parseInt(CryptoUtil.substring(text, start, end));
         } catch (Exception e) {
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Same rules as parseInt but within long range; e.g. "123x" gives 123 and "x" gives 0.
    */
   public long parseLong(String text) {
      if (text != null && text.length() != 0) {
         int first = 0;
         int skipped = 0;
         int start = 0;
         if ('-' == text.charAt(first)) {
            start = 1;
         } else if ('+' == text.charAt(first)) {
            start = 1;
         }

         int end;
         for(end = start; end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9'; ++end) {
         }

         try {
            if ('-' == text.charAt(first)) {
               start = start - 1;
            }

            return Long.parseLong(CryptoUtil.substring(text, start, end));
         } catch (Exception e) {
            return 0L;
         }
      } else {
         return 0L;
      }
   }
}
