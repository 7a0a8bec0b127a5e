package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.global.TimerQueue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ScheduledTaskTest {
	@Test
	void aRunPastItsTimeoutIsCancelledAndAFinishedOneIsNot() throws Exception {
		TimerQueue timer = new TimerQueue();
		ScheduledTask running = new ScheduledTask("SELECT 1");
		ScheduledTask finished = new ScheduledTask("SELECT 2");
		timer.schedule(running, 1, 20, true);
		timer.schedule(finished, 1, 20, true);
		running.next();
		finished.finish();
		Thread.sleep(300);
		assertThrows(SQLException.class, running::next);
		finished.checkCancel();
		timer.cancel();
	}
}
