/*
 * The constructor builds the SecureComponent and applies a fixed set of defaults. apply exposes
 * the component's config lookup, and every callback does nothing when no owner sink was given.
 */
package TelveTra;

/**
 * Adapts a SecureComponent to the EventSink2 callbacks and forwards each event to an optional
 * EventSink2 owner.
 */
public class SecureLogAdapter implements EventSink2 {
   private SecureComponent component = null;
   private EventSink2 sink = null;

   public SecureLogAdapter() {
      this(null);
   }

   public SecureLogAdapter(EventSink2 sink) {
      this(sink, null);
   }

   /**
    * A null target makes the adapter itself the component's target. If a setter throws
    * ArchiveException, the remaining defaults are skipped, but initializing is still cleared
    * afterwards.
    */
   public SecureLogAdapter(EventSink2 owner, Object target) {
      this.sink = owner;

      try {
         this.component = new SecureComponent(this, target == null ? this : target);
         // Defaults are applied while the component is flagged as initializing.
         this.component.initializing = true;
         this.component.setActive(false);
         this.component.setAuthMode(0);
         this.component.setUser("");
         this.component.setPassword("");
         this.component.setCertificateStore("");
         // Defaults include 3DES encryption and SHA256 signatures, signing and signature
         // validation turned on, 3 retries and a timeout of 60.
         this.component.setEncryptionAlgorithm("3DES");
         this.component.setRecipient("");
         this.component.setProxyPort(0);
         this.component.setSignData(true);
         this.component.setRequireReceipt(false);
         this.component.setProxyHost("");
         this.component.setProxyUser("");
         this.component.setProxyPassword("");
         this.component.setValidateSignature(true);
         this.component.setLogLevel(0);
         this.component.setLogFile("");
         this.component.setLocalHost("");
         this.component.setRemoteHost("");
         this.component.setRemotePort(0);
         this.component.setSignatureAlgorithm("SHA256");
         this.component.setFirewallType(0);
         this.component.setMaxRetries(3);
         this.component.setFirewallHost("");
         this.component.setTimeout(60);
      } catch (ArchiveException e) {
      }

      this.component.initializing = false;
   }

   /**
    * Returns the component's config value for context. Because apply declares no checked
    * exception, an ArchiveException is rethrown wrapped in a DriverException.
    */
   public String apply(String context) {
      try {
         return this.component.config(context);
      } catch (ArchiveException e) {
         throw new DriverException(e);
      }
   }

   @Override
   public void onMessage(String source, int code, String text) {
      if (this.sink != null) {
         this.sink.onMessage(source, code, text);
      }
   }

   @Override
   public void onStatus(int status) {
      if (this.sink != null) {
         this.sink.onStatus(status);
      }
   }

   @Override
   public void onError(int code, String description) {
      if (this.sink != null) {
         this.sink.onError(code, description);
      }
   }

   @Override
   public void onLog(int level, String message) {
      if (this.sink != null) {
         this.sink.onLog(level, message);
      }
   }

   /**
    * The same accept array reaches the owner, so any element it sets is visible to the caller.
    */
   @Override
   public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
      if (this.sink != null) {
         this.sink.onCertificate(certificate, subject, issuer, status, accept);
      }
   }

   @Override
   public void onNotice(String message) {
      if (this.sink != null) {
         this.sink.onNotice(message);
      }
   }

   @Override
   public void onProgress(int data) {
      if (this.sink != null) {
         this.sink.onProgress(data);
      }
   }

   @Override
   public void onTransfer(int source, long destination, int key, byte[] length) {
      if (this.sink != null) {
         this.sink.onTransfer(source, destination, key, length);
      }
   }
}
