/*
 * Runs one action over and over on this timer's own background thread, starting at once and asking
 * the determiner for the wanted period on every tick. When the period has changed, the running
 * task cancels itself and calls schedule() again. That plants a new task with the new period and
 * zero delay, so the action carries on right away at the new rate.
 */
package de.welnelin.niklas.locator.loc.controller.ui.util;

import java.util.Timer;
import java.util.TimerTask;

public final class OneActionZeroDelayPeriodChangeableTimer extends Timer {
	
	// Interfaces
	
	public static interface PeriodDeterminer {
		public int determinePeriod();
	}
	
	public static interface OneActionPerformer {
		public void performAction();
	}
	
	// Attribute
	
	private final PeriodDeterminer periodDeterminer;
	private final OneActionPerformer oneActionPerformer;
	private int currentPeriod;
	private boolean scheduled;
	
	// Konstruktoren
	
	public OneActionZeroDelayPeriodChangeableTimer(boolean pIsDaemon, PeriodDeterminer pPeriodDeterminer, OneActionPerformer pOneActionPerformer) {
		super(pIsDaemon);
		
		periodDeterminer = pPeriodDeterminer;
		oneActionPerformer = pOneActionPerformer;
		currentPeriod = periodDeterminer.determinePeriod();
	}
	
	public void schedule() {
		if ( scheduled ) {
			throw new IllegalStateException("Der Timer wurde bereits gestartet!");
		}
		schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Example: the period was 1000 ms and the determiner now returns 500. At the next
				// tick this task stops, and the new task runs at once and every 500 ms after that.
				if ( periodDeterminer.determinePeriod() != currentPeriod ) {
					// Periode wurde verändert: Task beenden und mit neuer Periode neu einplanen
					currentPeriod = periodDeterminer.determinePeriod();
					cancel();
					schedule();
				} else {
					oneActionPerformer.performAction();
				}
			}
		}, 0, currentPeriod);
	}

}
