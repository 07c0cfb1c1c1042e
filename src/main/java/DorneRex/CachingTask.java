/*
 * Extends the base task so that preparation adds option 64 when caching is enabled, and the
 * executor is produced by a CacheExecutor using the configured cache options.
 */
package DorneRex;

class CachingTask extends TaskBase {
   @Override
   public void prepare() throws Exception {
      super.prepare();
      if (this.cacheEnabled) {
         this.addOption(64, "CACHECACHE");
      }

   }

   @Override
   public ColumnRequest createExecutor() throws Exception {
      return new CacheExecutor(this.context).execute(this.getQuery(), this.config.getCacheOptions());
   }
}
