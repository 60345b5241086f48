/*
 * A Runnable that StormListLoader queues after each storm list load; running it only calls
 * WebCache.purgeOld(15).
 */
package com.zalvedor.hurricaneHound.core;

// Defer this low priority cleanup task
class DelayedCacheTask implements Runnable
{
  final StormMapFragment owner;
  
  DelayedCacheTask(StormMapFragment owner)
  {
    this.owner = owner;
  }
  @Override
  public void run()
  {
    WebCache.purgeOld(15);
  }
}
