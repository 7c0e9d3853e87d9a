/*
 * Base for tasks that can run either as a Runnable or as a Callable. The atomic stop flag lets
 * another thread ask the task to stop, and each subclass's loop polls it.
 */
package com.syratec.gnipcn.threading.custom;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public abstract class Threadable implements Runnable, Callable<Object> {
	
	/**
	 * Left null here. Each subclass constructor sets these three fields before any logging.
	 */
	protected String className = null;
	protected Logger logger = null;
	protected String logLineHeader = null;
	
	private AtomicBoolean stopExecution = new AtomicBoolean (false);
	public boolean stopExecution() {
		return stopExecution.get();
	}
	public void stopExecution(boolean stopExecution) {		
		this.stopExecution.set(stopExecution);
	}
	
	@Override
	public abstract void run();
	@Override
	public abstract Object call();

}
