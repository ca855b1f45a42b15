/*
 * Guards a file with a companion lock file named after it with a ".lock" suffix: acquire blocks
 * until it can create that file, and release deletes it. The guarded content is read and written
 * at the base path through SecureFile. A lock file whose modification time stops advancing for
 * longer than the timeout is treated as abandoned and deleted.
 */
package TelveTra;

import java.io.File;

class FileLockProvider implements LockProvider
{
   private static final Object LOCK_MONITOR = new Object();
   private String path;

   FileLockProvider(String path)
   {
      this.path = path;
   }

   private String lockPath()
   {
      return this.path + '.' + "lock";
   }

   private void ensureParentDir()
   {
      String parentPath = (new File(this.path)).getParent();
      if(!StringUtils2.isNullOrEmpty(parentPath))
      {
         File parentDirFile = new File(parentPath);
         if(!parentDirFile.exists())
         {
            // All missing ancestor directories are created as well.
            parentDirFile.mkdirs();
         }
      }

   }

   @Override
   public boolean isValid(String lockKey)
      throws Exception
   {
      return true;
   }

   @Override
   public String readLock(String lockKey)
      throws Exception
   {
      // Returns null when the data file does not exist.
      return !StringUtils2.fileExists(this.path)?null:SecureFile.readFile(EncryptionSettings.DEFAULT, this.path, 2);
   }

   @Override
   public void acquire(String lockKey, int lockTimeout)
      throws Exception
   {
      this.ensureParentDir();
      String lockPath = this.lockPath();
      // An empty result means the lock file could not be created, which keeps the loop below
      // waiting.
      String str = StringUtils2.tryCreateFile((String)null, lockPath);
      long lastWriteTime = System.currentTimeMillis();
      long lockExpirationTime = System.currentTimeMillis() + (long)lockTimeout;
      // A leftover lock is removed up front when its last change is older than the timeout; with a
      // 5000 ms timeout, a lock last touched 8000 ms ago is deleted.
      if(StringUtils2.lastModified(lockPath) < lastWriteTime - (long)lockTimeout)
      {
         StringUtils2.deleteFile(lockPath);
      }

      while(str.equals(""))
      {
         StringUtils2.sleep((Object)LOCK_MONITOR, 50, true);
         long currentTime = System.currentTimeMillis();
         // A newer modification time means the holder is still active, so the deadline moves a
         // full timeout forward.
         if(StringUtils2.lastModified(lockPath) > lastWriteTime)
         {
            lastWriteTime = currentTime;
            lockExpirationTime = System.currentTimeMillis() + (long)lockTimeout;
            continue;
         }
         // No change for the whole timeout: the lock is deleted, and the next pass tries to create
         // it again.
         if(currentTime > lockExpirationTime)
         {
            StringUtils2.deleteFile(lockPath);
            lastWriteTime = currentTime;
            lockExpirationTime = System.currentTimeMillis() + (long)lockTimeout;
            continue;
         }
         str = StringUtils2.tryCreateFile((String)null, lockPath);
      }

   }

   @Override
   public void writeLock(String lockId, String value)
      throws Exception
   {
      this.ensureParentDir();
      SecureFile.writeFile(EncryptionSettings.DEFAULT, value, this.path, 2, false);
   }

   @Override
   public void release(String lockKey)
      throws Exception
   {
      StringUtils2.deleteFile(this.lockPath());
   }
}
