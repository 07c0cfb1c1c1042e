/*
 * Hands out PooledBuffer objects in three fixed size classes plus an oversized class, reusing a
 * queued buffer of the matching class when one is available and otherwise allocating a new one.
 * Every acquire path runs under the shared lock object, so the queues, the oversized list and the
 * running total are only touched while it is held. totalAllocated grows by the capacity of each
 * newly created buffer, not by reused ones.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.List;

public class BufferPool {
   private final Object lock = new Object();
   private final int smallSize;
   private final int mediumSize;
   private final int largeSize;
   private PoolQueue<PooledBuffer> smallPool = new PoolQueue<>();
   private PoolQueue<PooledBuffer> mediumPool = new PoolQueue<>();
   private PoolQueue<PooledBuffer> largePool = new PoolQueue<>();
   private List<PooledBuffer> oversizedBuffers = new ArrayList<>();
   private long totalAllocated = 0L;

   public BufferPool(int smallSize, int mediumSize, int largeSize) {
      this.smallSize = smallSize;
      this.mediumSize = mediumSize;
      this.largeSize = largeSize;
   }

   /**
    * The thresholds are tested in the order small, medium, large. With sizes 256, 1024 and 4096, a
    * request of 300 gets a medium buffer of capacity 1024, and a request of 5000 goes to the
    * oversized path.
    */
   public PooledBuffer acquire(int size) {
      if (size <= this.smallSize) {
         return this.acquireSmall();
      } else if (size <= this.mediumSize) {
         return this.acquireMedium();
      } else {
         return size <= this.largeSize ? this.acquireLarge() : this.acquireOversized(size);
      }
   }

   private PooledBuffer acquireSmall() {
      synchronized(this.lock) {
         if (this.smallPool.size() > 0) {
            return this.smallPool.poll();
         } else {
            this.totalAllocated += this.smallSize;
            return new PooledBuffer(this.smallSize, this);
         }
      }
   }

   private PooledBuffer acquireMedium() {
      synchronized(this.lock) {
         if (this.mediumPool.size() > 0) {
            return this.mediumPool.poll();
         } else {
            this.totalAllocated += this.mediumSize;
            return new PooledBuffer(this.mediumSize, this);
         }
      }
   }

   private PooledBuffer acquireLarge() {
      synchronized(this.lock) {
         if (this.largePool.size() > 0) {
            return this.largePool.poll();
         } else {
            this.totalAllocated += this.largeSize;
            return new PooledBuffer(this.largeSize, this);
         }
      }
   }

   /**
    * Scans the list first-fit and takes the first buffer whose capacity is at least the request,
    * not the closest fit. Only when none fits is a new buffer allocated, with its capacity rounded
    * up to a power of two.
    */
   private PooledBuffer acquireOversized(int size) {
      synchronized(this.lock) {
         for(int i = 0; i < this.oversizedBuffers.size(); ++i) {
            PooledBuffer buf = this.oversizedBuffers.get(i);
            if (size <= buf.getCapacity()) {
               this.oversizedBuffers.remove(i);
               return buf;
            }
         }

         int newSize = this.roundUpToPowerOfTwo(size);
         this.totalAllocated += newSize;
         return new PooledBuffer(newSize, this);
      }
   }

   /**
    * Decrementing and then smearing the highest set bit into every lower bit yields all ones below
    * it, and the increment then gives the next power of two. For example, 300 becomes 299, smears
    * to 511 and returns 512, while an exact 512 becomes 511 and returns 512 unchanged.
    */
   private int roundUpToPowerOfTwo(int v) {
      --v;
      v |= v >> 1;
      v |= v >> 2;
      v |= v >> 4;
      v |= v >> 8;
      v |= v >> 16;
      ++v;
      return v;
   }
}
