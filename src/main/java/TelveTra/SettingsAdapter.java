/*
 * Owns a SettingsComponent that starts inactive, with mode 0, an empty filter and level 0. It
 * answers config queries through apply, and forwards error, data and record callbacks to an
 * optional SettingsEventSink.
 */
package TelveTra;

public class SettingsAdapter implements SettingsListener {
   private SettingsComponent component = null;
   private SettingsEventSink sink = null;

   public SettingsAdapter() {
      this(null);
   }

   public SettingsAdapter(SettingsEventSink sink) {
      this(sink, null);
   }

   /**
    * A null target makes the adapter the component's target. An ArchiveException during setup
    * skips the remaining defaults, but initializing is still cleared.
    */
   public SettingsAdapter(SettingsEventSink owner, Object target) {
      this.sink = owner;

      try {
         this.component = new SettingsComponent(this, target == null ? this : target);
         // Defaults are applied while the component is flagged as initializing.
         this.component.initializing = true;
         this.component.setActive(false);
         this.component.setMode(0);
         this.component.setFilter("");
         this.component.setLevel(0);
      } catch (ArchiveException e) {
      }

      this.component.initializing = false;
   }

   /**
    * An ArchiveException from the component surfaces as DriverException.
    */
   public String apply(String context) {
      try {
         return this.component.config(context);
      } catch (ArchiveException e) {
         throw new DriverException(e);
      }
   }

   /**
    * All three callbacks are no-ops when no sink was given.
    */
   @Override
   public void onError(int code, String description) {
      if (this.sink != null) {
         this.sink.onError(code, description);
      }
   }

   @Override
   public void onData(byte[] data) {
      if (this.sink != null) {
         this.sink.onData(data);
      }
   }

   @Override
   public void onRecord(int index, String name, int type, String value, String description, String extra, int flags) {
      if (this.sink != null) {
         this.sink.onRecord(index, name, type, value, description, extra, flags);
      }
   }
}
