package com.jalnerix.spring.startup.listener;

import java.util.concurrent.CountDownLatch;

import org.springframework.stereotype.Component;

/**
 * A startup task as an app built on this supplies it (a top-level class, so that component
 * scanning finds it).
 */
@Component("testStartupListener")
public class TestStartupListener implements SpringStartupListener {

	static final CountDownLatch ran = new CountDownLatch(1);

	@Override
	public void run() {
		callback();
	}

	@Override
	public void callback() {
		ran.countDown();
	}
}
