/*
 * Timer callbacks: an update carrying a long value, and a notice that the timer has finished.
 */
package lt.telnolor.daldatro.interfaces;

public interface TimerListener {
	public void updateTimer(long timerValue);
	public void onTimerFinished();
}
