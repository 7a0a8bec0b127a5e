/*
 * Runs a subclass's iterate step on a thread that start creates, after a one-time prepare. It
 * repeats until iterate returns false or stop or finish sets the finished flag, then calls
 * onFinished and finish. If a ThreadPool callback is set, each step that returns true hands the
 * task to callback.execute and run returns instead of looping.
 */
package com.dorlafen.global;

public abstract class BackgroundTask implements Runnable {
	protected Object lock = new Object();
	private volatile boolean finished = false;
	private volatile boolean running;
	private volatile boolean started = false;
	private ThreadPool callback;
	private boolean firstRun=true;
	
	public boolean isFinished() {
		return finished;
	}
	
	public final void stop() {
		finish();
	}

	@Override
	protected void finalize() {
		finish();
	}
	
	protected void finish() {
		synchronized(lock) {
			finished = true;
			this.running = false;
			this.started = false;
		}
	}

	private boolean isRunning() {
		return running;
	}

	public void start(int priority,boolean deamon) {
		if(isRunning()) {
			return;
		}
		synchronized(this) {
			if(isRunning()) {
				return;
			}
			// A thread was started but run has not set running yet, so wait in 1 ms steps until it
			// does or finish clears started; this way no second thread is made.
			if(this.started) {
				while(!isRunning() && this.started) {
					try {
						Thread.sleep(1);
					}
					catch(InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
				return;
			}
			
			this.started = true;
			Thread thread = new Thread(this);
			thread.setPriority(priority);
			thread.setDaemon(deamon);
			thread.start();
		}
	}
	
	public void setCallback(ThreadPool callback) {
		this.callback = callback;
	}

	public boolean hasCallback() {
		return this.callback!=null;
	}
	
	@Override
	public void run() {
		this.running = true;
		boolean ok = true;
		if(firstRun) {
			this.started = false;
			firstRun=false;
			ok = this.prepare();
		}
		if(ok) {
			while(!isFinished() && iterate()) {
				if(this.callback!=null) {
					callback.execute(this, true);
					return;
				}
			}
		}
		this.onFinished();
		finish();
	}
	
	protected boolean prepare() {
		return true;
	}
	
	protected void onFinished() {
		
	}
	
	/**
	 * 这个方法会被反复调用，直到返回false为止。 这个方法不需要实现同步，因为我们最多只会有一个
	 * 线程同时运行这个方法。
	 * 
	 * @return true 如果可以重复。
	 */
	protected abstract boolean iterate();


}
