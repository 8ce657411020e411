/*
 * Stand-in for the error-reporter library's ReportingService (de.quist.app.errorreporter, not on
 * Maven Central): a crash-report service that is not rebuilt. It collects and sends nothing, so
 * there is never a report to cancel.
 */
package de.quist.app.errorreporter;

import android.app.Service;

public abstract class ReportingService extends Service {
	private final ExceptionReporter reporter = new ExceptionReporter();

	protected ExceptionReporter getExceptionReporter() {
		return reporter;
	}

	public static class ExceptionReporter {
		public void cancelReport() {
		}
	}
}
