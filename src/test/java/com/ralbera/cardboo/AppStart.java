/*
 * A single test with no assertions: it passes whenever launching and reading the screen throw
 * nothing.
 */
package com.ralbera.cardboo;

import org.junit.Test;

import com.ralbera.cardboo.host.HostTestBase;

/**
 * The app's start (the README's start command): runs it from the launcher intent and prints what
 * the screen shows.
 */
public class AppStart extends HostTestBase {

	@Test
	public void start() throws Exception {
		System.out.println(screen(launch()));
	}
}
