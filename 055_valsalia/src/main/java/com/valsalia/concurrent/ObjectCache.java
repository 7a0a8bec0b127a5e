/*
 * Caches shared objects by string key in a BucketTable, with the placeholder object marking a key
 * that some thread is opening or closing. getOrLoad is the main entry point. It returns an
 * unlocked cached LockableStore, waits while another thread holds the placeholder, or claims the
 * key and builds a new object through the Loader. The other methods switch entries between
 * placeholder, live object and absent under the map's monitor, and remove or replace a key only
 * while it holds the placeholder.
 */
package com.valsalia.concurrent;

import com.valsalia.global.BucketTable;
import com.valsalia.global.NameBuilder;

import java.sql.SQLException;

public final class ObjectCache {

   private BucketTable map = new BucketTable(200,true);
   
   public BucketTable getMap(){
      return map;
   }

   /**
    * Compared only by reference, so no loaded object can be taken for it.
    */
   public final Object placeholder = new Object();
   
   private Loader loader;

   public ObjectCache(Loader loader) {
      this.loader = loader;
   }
   
   
   
   /**
    * Claims key by putting the placeholder there, first releasing any valid LockableStore found.
    * While a store is present but not valid, it retries. Each retry sleeps 5 ms and takes 10 off
    * millis, so millis of 100 allows ten retries.
    */
   public boolean tryAcquire(String key,int millis){
      for (;;){
         synchronized(map){
            Object x = map.get(key);
            if(x == null || !(x instanceof LockableStore)){
               map.put(key,placeholder);
               return true;
            } else if (((LockableStore)x).isValid()){
               try {
                  ((LockableStore)x).release();
               } catch(SQLException ex){}
               map.put(key,placeholder);
               return true;
            }
         }
         try {
            Thread.sleep(5L);
            millis-=10;
         } catch(InterruptedException x){}
         if (millis <= 0){
            return false;
         }
      }
   }
   
   
   public boolean remove(String key) {
      synchronized (map) {
         if (placeholder == map.get(key)) {
            map.remove(key);
            return true;
         }       
         return false;
      }
   }

   public boolean replacePlaceholder(String key,Object newObject) {
      synchronized (map) {
         if (placeholder == map.get(key)) {
            map.put(key,newObject);
            return true;
         }       
         return false;
      }
   }
   
   public boolean contains(String key) {
      synchronized (map) {
         return map.get(key) != null;
      }
   }

   
   /**
    * isValid is checked again inside the lock so that only one caller puts in the placeholder;
    * acquire runs after the lock is released.
    */
   public void evict(String key, LockableStore x) throws SQLException {
      boolean evicted = false;
      if (x.isValid()) {
         synchronized (map) {
            if (x.isValid()) {
               map.put(key, placeholder);
               evicted = true;
            }
         }
      }
      if (evicted)
         x.acquire();
   }
   
   /**
    * The table is emptied first, then acquire is called on each former LockableStore, with errors
    * ignored.
    */
   public final void clear(){
      Object x = null;
      synchronized(map){
         Object [] objs = map.values();
         map.clear();
         for(int i = 0; i <objs.length;i++){
            if(objs[i] instanceof LockableStore){
               try {
                  ((LockableStore)objs[i]).acquire();
               }catch(SQLException ex){}
            }
            objs[i] = null;
         }
         objs = null;
      }      
   }

   /**
    * release runs first. The entry is updated only if obj is no longer locked afterwards: it is
    * replaced by the object's handle, or the key is removed when there is no handle.
    */
   public void completePending(LockableObject obj) throws SQLException {
      String path = obj.path;
      try {
         obj.release();
      } finally {
         synchronized (obj) {
            if (!obj.isLocked()){
               obj.reset();
               if(obj.getHandle() == null){
               map.remove(path);
               }else{
                  map.put(path, obj.getHandle());
               }
            }
         }
      }
   }

   public final Object getOrLoad(String path, int maxOpen, Object source, int mode, CacheConfig ini) throws SQLException {
      // lockTimeout is raised to at least 1000 ms and spent in 5 ms sleeps, so 60000 ms gives up
      // to 12000 retries before null is returned.
      int maxInterupt = ini.lockTimeout;
      if (maxInterupt < 1000){
         maxInterupt = 1000;      
      }
      for (;;) {
         // The previous value decides the path: null means this thread has just put the
         // placeholder and owns the load.
         Object o = map.putIfAbsent(path, placeholder);

         if (o instanceof LockableStore) {
            LockableStore x = (LockableStore) o;
            // A locked store is waited on. An unlocked one is returned only if it is still
            // unlocked and still mapped after setCacheSize.
            if (!x.isLocked()) {
               try {
                  x.setCacheSize(maxOpen);
                  if (!x.isLocked() && map.get(path) == x)
                     return x;
               } catch (SQLException err) {
                  if (map.get(path) == o)
                     throw err;
               }
            }
         } else if (o == placeholder) { // 仍有让另外的线程打开或关闭文件

         } else {
            // Any other value is a stale object. It is swapped for the placeholder only if it is
            // still mapped; otherwise the loop starts over.
            if (o != null) { // 上次取回 LockableStore 已经 close, 清除当前入口
               synchronized (map) {
                  if (map.get(path) != o) {
                     continue;
                  }
                  map.put(path, placeholder);
               }
            }
            // 生成 LockableStore 对象
            try {
               // The previous value o is passed to the loader.
               Object obj2 = loader.create(path, maxOpen, source, mode, ini, o); 
               if (obj2 != null) {
                  String key = path; // 将路径与对象关联
                  if (obj2 instanceof LockableObject) {
                     key = ((LockableObject)obj2).path;
                  } else if (obj2 instanceof NameBuilder) {
                     key = ((NameBuilder)obj2).appendTo(new StringBuffer()).toString();
                  }
                  // Keys are compared by reference; an equal but distinct key takes the
                  // remove-then-put branch, which ends with the same mapping.
                  if (key == path) {
                     map.put(key, obj2);
                  } else {
                     synchronized (map) {
                        map.remove(path);
                        map.put(key, obj2);
                     }
                  }
                  return obj2;
               } else {
                  map.put(path, o); // 恢复以前状态
               }
            } catch (SQLException x) {
               map.put(path, o); // 恢复以前状态
               throw x;
            }
         }
         if (maxInterupt > 0){
            try {
               Thread.sleep(5L);
               maxInterupt -= 5;
            }catch(InterruptedException ax){
               // The interrupt flag is set again and null is returned, as on timeout.
               Thread.currentThread().interrupt();
               return null;
            }            
         }
         if (maxInterupt <= 0){
            return null;
         }
      }
   }

}
