/*
 * Contract for beans started at container startup; SpringStartupEvent runs each one's run() on its
 * own thread.
 */
package com.jalnerix.spring.startup.listener;

/**
 * 容器启动时通知类 
 */
public interface SpringStartupListener extends Runnable{
	public void callback();
}
