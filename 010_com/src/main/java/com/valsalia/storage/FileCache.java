/*
 * Caches opened storage objects by path, where a LockMarker stored under a key means another
 * caller is loading or releasing that entry and others must wait. open loops over the entry it
 * finds. It reuses a Transactional object that is not open, waits on a marker, and otherwise swaps
 * in a marker, calls the factory and stores the result under the result's own path. If the factory
 * fails, the previous value is put back, and once the time budget is spent open returns
 * SQLID.TimeoutFlag. tryLock and unlock let callers hold a key with a marker, while markPending
 * and release commit a LockableObject and replace it with its backend handle. The shared
 * CacheTable is guarded by synchronizing on it.
 */
package com.valsalia.storage;

import com.dorlafen.global.CacheTable;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LockMarker;
import com.dorlafen.global.PathHolder;
import com.valsalia.global.SQLID;

import java.sql.SQLException;

/**
 * 这个类遵从这样的原则：
 * <li> 在缓存中最多只进入一次读取；
 * <li> 同名的对象签名只进入一个；
 * <li> 当把结果输入到缓存中的时候，会把首次调用的标记删除；
 * <li> 脏文件必须等待完全刷新完，再进行将其输送到缓存中；
 *
 */
public final class FileCache {

	/**
	 * 缓存对象
	 */
	private CacheTable cache = new CacheTable(200,
			true);

	public CacheTable getCache() {
		return cache;
	}

	/**
	 * 对象工厂，用于创建对象实体。
	 */
	private ObjectFactory factory;

	/**
	 * Constructor
	 *
	 * @param factory
	 *            ObjectFactory
	 */
	public FileCache(ObjectFactory factory) {
		this.factory = factory;
	}

	/**
	 * 锁住缓存以免进入多次不同的读取操作。 锁住的时候，并不在意成功后是以什么样的方式结束的。但必须要清除锁。<br>
	 * 有两种场景需要弹出锁：<br>
	 * 1、遭遇读取异常的时候，必须弹出，交给下一个环节处理。<br>
	 * 2、下一个环节从缓存中取得数据了</br>
	 *
	 * @param key
	 *            String
	 * @param timeout
	 *            int 设置的锁超时时间。如果超时了，就不再尝试。
	 * @return boolean true：加锁成功；false：加锁失败。
	 */
	public boolean tryLock(String key, int timeout) {
		// Each wait sleeps 5 ms but takes 10 off the budget, so a timeout of 100 gives up after
		// about 10 waits. A continue inside this do-while jumps to the timeout check.
		do {
			Object current = cache.getOrPut(key, timeout * 100);
			if (current instanceof LockMarker || current instanceof Transactional) {
				// 已经被锁住了，可以继续等待
				try {
					Thread.sleep(5);
					timeout -= 5 * 2;
				} catch (InterruptedException e) {
				}
			} else if (current == null) {
				return true; // 直接返回成功
			} else if (!(current instanceof Transactional)) {
				// The entry is checked again under the cache lock; if another thread replaced it
				// meanwhile, the loop retries instead of overwriting the new value.
				synchronized (cache) {
					if (cache.get(key) != current) {
						continue;
					}
					// The previous value is dropped here, so a caller that wants it back must pass
					// it to unlock(key, value).
					cache.put(key, new LockMarker(timeout));
				}
				return true;
			}
		} while (timeout > 0);
		return false;
	}

	/**
	 * 弹出锁。锁不必是自己加的，而且也不必是本客户端加的。
	 *
	 * @param key
	 *            String
	 */
	public boolean unlock(String key) {
		return unlock(key, null);
	}

	/**
	 * 解锁，并把原来的缓存对象放回去。
	 *
	 * @param key
	 *            String
	 * @param value
	 *            Object
	 */
	public boolean unlock(String key, Object value) {
		// Only a LockMarker is cleared. A key that holds a real object or nothing is left
		// untouched and false is returned. A null value removes the key, and any other value
		// replaces the marker.
		synchronized (cache) {
			Object o = this.cache.get(key);
			if (o instanceof LockMarker) {
				if (value == null) {
					this.cache.remove(key);
				} else {
					this.cache.put(key, value);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean contains(String key) {
		synchronized (cache) {
			Object o = this.cache.get(key);
			return o != null;
		}
	}

	/**
	 * 同步地取得缓存中的对象。
	 *
	 * @param key
	 *            String
	 * @return Object
	 */
	public Object get(String key) {
		synchronized (cache) {
			return this.cache.get(key);
		}
	}

	/**
	 * 如果对象是脏的，在缓存中加锁并释放它。脏状态检查两次，释放在同步块外执行。
	 *
	 * @param key
	 *            String
	 * @param lobstream
	 *            LockableObject
	 * @throws SQLException
	 */
	public void markPending(String key, LockableObject lobstream)
			throws SQLException {
		boolean toclose = false;
		// The dirty check is repeated under the cache lock so that only one caller places the
		// marker. release runs outside that lock because it commits and locks the stream itself.
		if (lobstream.isDirty()) {
			synchronized (cache) {
				if (lobstream.isDirty()) {
					// The marker makes concurrent open calls wait on this key while release, with
					// pop set, commits the stream and then removes the key or puts the backend
					// handle there.
					cache.put(key, new LockMarker(2000));
					toclose = true;
				}
			}
			if (toclose) {
				release(lobstream, true);
			}
		}
	}

	/**
	 * 清除缓存
	 */
	public final void clear() {
		synchronized (cache) {
			// Values are copied before clearing because release can put a backend handle back into
			// the cache. The second clear at the end removes those handles, and release failures
			// are ignored so every entry is still processed.
			Object[] values = cache.values();
			cache.clear();

			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof LockableObject) {
					LockableObject o = (LockableObject) values[i];
					try {
						release(o, false);
					} catch (SQLException e) {
						// ignore
					}
				}
				values[i] = null;
			}
			cache.clear();
		}
	}

	/**
	 * 释放一个lobstream。
	 *
	 * @param lobstream
	 *            LockableObject 数据流
	 * @param pop
	 *            boolean 是否立刻清除掉
	 * @throws SQLException
	 */
	public void release(LockableObject lobstream, boolean pop)
			throws SQLException {
		// The stream's own path is used as the key, and it can differ from the path passed to
		// open. The finally block updates the cache even when commit throws, and the exception
		// still propagates.
		String key = lobstream.path;
		try {
			lobstream.commit();
		} finally {
			Object backend = null;
			synchronized (lobstream) {
				// A stream that is still open stays cached unless pop asks for removal. A closed
				// one is rolled back and replaced by its backend handle, or removed when it has
				// none.
				if (lobstream.isOpen()) {
					if (pop) {
						cache.remove(key);
					}
				} else {
					lobstream.rollback();
					backend = lobstream.getHandle();
					if (backend == null) {
						cache.remove(key);
					} else {
						// Beyond 2000 entries, plain cached values are evicted, keeping markers
						// and live LockableObject entries, before the handle is added.
						if (cache.size() > 2000) {
							Object[] li = cache.keys();
							for (int i = 0; i < li.length; i++) {
								Object obj = cache.get(li[i]);
								if (obj != null && !(obj instanceof LockMarker)
										&& !(obj instanceof LockableObject)) {
									cache.remove(li[i]);
								}
							}
						}
						cache.put(key, backend);
					}
				}
			}
		}
	}

	/**
	 * 打开一个新文件。
	 *
	 * @param path
	 *            String 要操作的文件
	 * @param createType
	 *            int 创建文件的类型
	 * @param def
	 *            Object 创建对象时传给工厂的参照对象
	 * @param action
	 *            int 动作模式
	 * @param cfg
	 *            StorageConfig
	 * @return Object 开启的文件
	 */
	public final Object open(String path, int createType, Object def,
			int action, StorageConfig cfg)
			throws SQLException {
		return open(path, createType, def, action, cfg,
				cfg.defaultTimeout);
	}

	/**
	 * 打开一个新文件。
	 *
	 * @param path
	 *            String 要操作的文件
	 * @param createType
	 *            int 创建文件的类型
	 * @param def
	 *            Object 创建对象时传给工厂的参照对象
	 * @param action
	 *            int 动作模式
	 * @param cfg
	 *            StorageConfig
	 * @param timeout
	 *            int 打开的时候超过这个时间就总是未完成。
	 * @return Object 开启的文件
	 */
	public final Object open(String path, int createType, Object def,
			int action, StorageConfig cfg, int timeout)
			throws SQLException {
		// The budget is raised first to cfg.defaultTimeout and then to 1000. For example, a caller
		// value of 200 with a default of 500 becomes 500 and then 1000, which allows about 200
		// waits of 5 ms each.
		if (timeout < cfg.defaultTimeout) {
			timeout = cfg.defaultTimeout;
		}
		if (timeout < 1000) {
			timeout = 1000; // 至少要有一个最小值
		}

		do {
			Object current = cache.getOrPut(path, timeout);
			if (current instanceof Transactional) {
				Transactional lob = (Transactional) current;
				// A Transactional entry is returned only if, after lock(action), it is still not
				// open and is still the cached value for this path; otherwise the loop waits and
				// retries.
				if (!lob.isOpen()) {
					boolean locked = false;
					try {
						lob.lock(action);
						locked = true;
						if (!lob.isOpen() && cache.get(path) == lob) {
							if (lob instanceof AbstractStorageInitializer) {
								((AbstractStorageInitializer) lob)
										.resize(action);
							}
							return lob;
						}
					} catch (SQLException e) {
						// The exception is rethrown only while this object is still the cached
						// entry. If another thread replaced it, the loop retries against the new
						// entry.
						if (locked) { // 说明被锁定了，并不是关闭
							lob.setRange(action, timeout);
						}
						if (cache.get(path) == lob) {
							throw e;
						}
					}
				}
			} else if (current instanceof LockMarker) {
				// 已经被锁住了，可以继续等待
			} else {
				// An empty slot goes straight to the factory. An existing plain value is swapped
				// for a marker only if the slot still holds it, and on a lost race the loop waits.
				boolean locked = true;
				if (current != null) {
					synchronized (cache) {
						if (cache.get(path) == current) {
							cache.put(path, new LockMarker(timeout)); // 加锁
						} else {
							locked = false;
						}
					}
				}
				if (locked) {
					try {
						// The factory receives the previous value, or null, as its last argument.
						Object o = factory.create(path, createType, def,
								action, cfg, current);
						// When the factory returns null, the previous value is restored. If there
						// was none, null is returned; otherwise the loop waits and tries again.
						if (o == null) {
							cache.put(path, current); // 某个原因没有得到，把原来的结果再次放回去
							if (current == null) {
								return o;
							}
						} else {
							String key = path;
							// 缓存中锁的路径和返回形象路径可能不一致。
							if (o instanceof LockableObject) {
								key = ((LockableObject) o).path;
							} else if (o instanceof PathHolder) {
								key = ((PathHolder) o).appendPath(
										new StringBuffer()).toString();
							}
							// This compares references, so a result path that is a different
							// String with equal text takes the remove-and-put branch, which leaves
							// the same mapping.
							if (key == path) {
								cache.put(path, o);
							} else {
								synchronized (cache) {
									cache.remove(path);
									cache.put(key, o);
								}
							}
							return o; // 成功了，正常返回
						}
					} catch (SQLException e) {
						cache.put(path, current); // 某个原因没有得到，把原来的结果再次放回去
						throw e;
					} catch (Throwable e) {
						cache.put(path, current); // 某个原因没有得到，把原来的结果再次放回去
						// Any non-SQL failure is wrapped in an SQLException after the previous
						// value is restored.
						throw ErrorFactory.create(e, 270336);
					}
				}
			}
			// 超时判断
			if (timeout > 0) {
				try {
					Thread.sleep(5);
					timeout -= 5;
				} catch (InterruptedException e) {
				}
			}
		} while (timeout > 0);
		// Running out of time returns a flag value instead of throwing, so callers must test for
		// SQLID.TimeoutFlag.
		return SQLID.TimeoutFlag;
	}

}
